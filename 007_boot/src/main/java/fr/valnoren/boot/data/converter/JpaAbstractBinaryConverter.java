/*
 * Adapts a JPA attribute of type T to a byte[] column by delegating both directions to an
 * ObjectSerializer, decoding into the type given at construction. Subclasses supply that type and
 * the serializer through the generated constructor. An IOException from the serializer is rethrown
 * unchecked as an IllegalStateException, because AttributeConverter methods cannot declare checked
 * exceptions.
 */
package fr.valnoren.boot.data.converter;

import fr.valnoren.boot.serialization.ObjectSerializer;

import java.io.IOException;

import jakarta.persistence.AttributeConverter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Binary converter for JPA entities.
 * Subclasses must be annotated with {@code jakarta.persistence.Converter(autoApply = ???)}.
 *
 * @param <T> model type
 */
@RequiredArgsConstructor
public abstract class JpaAbstractBinaryConverter<T> implements AttributeConverter<T, byte[]> {
    @NonNull
    private final Class<? extends T> type;
    @NonNull
    private final ObjectSerializer serializer;

    @Override
    public byte[] convertToDatabaseColumn(T obj) {
        try {
            return serializer.toBytes(obj);
        } catch (final IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public T convertToEntityAttribute(byte[] data) {
        try {
            return serializer.fromBytes(data, type);
        } catch (final IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
