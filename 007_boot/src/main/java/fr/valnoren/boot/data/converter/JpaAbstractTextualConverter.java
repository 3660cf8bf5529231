/*
 * Adapts a JPA attribute of type T to a String column through a TextualSerializer. Writes call
 * toString on the serializer, and reads call fromString with the type passed at construction.
 * Subclasses provide both constructor arguments. An IOException in either direction becomes an
 * IllegalStateException, since the AttributeConverter methods cannot throw checked exceptions.
 */
package fr.valnoren.boot.data.converter;

import fr.valnoren.boot.serialization.TextualSerializer;

import java.io.IOException;

import jakarta.persistence.AttributeConverter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Text converter for JPA entities.
 * Subclasses must be annotated with {@code jakarta.persistence.Converter(autoApply = ???)}.
 *
 * @param <T> model type
 */
@RequiredArgsConstructor
public abstract class JpaAbstractTextualConverter<T> implements AttributeConverter<T, String> {
    @NonNull
    private final Class<? extends T> type;
    @NonNull
    private final TextualSerializer serializer;

    @Override
    public String convertToDatabaseColumn(T obj) {
        try {
            return serializer.toString(obj);
        } catch (final IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public T convertToEntityAttribute(String jpaData) {
        try {
            return serializer.fromString(jpaData, type);
        } catch (final IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
