/*
 * Stores an attribute as its toString() text and rebuilds it by passing the column text to a
 * constructor function supplied by the subclass; that function may throw.
 */
package fr.valnoren.boot.data.converter;

import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.UnsafeFunction;

import jakarta.persistence.AttributeConverter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * String converter for JPA entities.
 * Subclasses must be annotated with {@code jakarta.persistence.Converter(autoApply = ???)}.
 *
 * @param <T> model type
 */
@RequiredArgsConstructor
public abstract class JpaAbstractToStringConverter<T> implements AttributeConverter<T, String> {
    @NonNull
    private final UnsafeFunction<String, T, ?> constructor;

    @Override
    public String convertToDatabaseColumn(T attribute) {
        return attribute != null
            ? attribute.toString()
            : null;
    }

    @Override
    public T convertToEntityAttribute(String dbData) {
        // The null check means the constructor function never receives null. Its throwing form is
        // turned into a plain function whose Result is unwrapped with get().
        return dbData != null
            ? constructor.toFunction().apply(dbData).get()
            : null;
    }
}
