package fr.valnoren.boot.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Optional;

import lombok.NonNull;

/**
 * Definition for a simple serializer.
 */
public interface Serializer {
    /**
     * Defines the property value inclusion in the serialized representation.
     */
    public static enum ValueInclusion {
        /**
         * Default inclusion standard for the medium in question.
         */
        DEFAULT,

        /**
         * Value to use to include all values included in serialization, even if instance has
         * nulls or represents default value.
         */
        ALL,

        /**
         * Value to use to suppress serialization of instance properties that have logical
         * "null" values (including "null references", "optionals not present" and other
         * "missing values").
         */
        NON_NULL,

        /**
         * Value to use to suppress serialization of instance properties that have logical
         * "null" or empty values.
         */
        NON_EMPTY;
    }

    /**
     * Serializes an object into a given output stream.
     *
     * @param outputStream the output stream to use to write serialized data
     * @param obj the object to serialize
     * @throws IOException if the stream cannot be written
     */
    public void serialize(OutputStream outputStream, Object obj) throws IOException;

    /**
     * Deserializes an object from an input stream reading its type.
     *
     * @param <T> the desired object type
     * @param inputStream the input stream to use to read serialized data
     * @param type the type of the object to deserialize
     * @return the deserialized object
     * @throws IOException if the stream cannot be read or if the deserialization fails
     */
    public <T> T deserialize(InputStream inputStream, Type type) throws IOException;

    /**
     * Serializes an object into an array of bytes.
     *
     * @implSpec This default implementation just calls
     * {@link #serialize(OutputStream, Object) serialize(outputStream, obj)} with a
     * {@link ByteArrayOutputStream} and <em>obj</em>.
     *
     * @param obj the object to serialize
     * @return an array of bytes representing the object to serialize
     * @throws IOException if an I/O error occurs
     */
    public default byte[] toBytes(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        serialize(bos, obj);
        return bos.toByteArray();
    }

    /**
     * Deserializes an array of bytes into an object.
     *
     * @implSpec This default implementation just calls
     * {@link #fromBytes(byte[], Type)  fromBytes(bytes, type)} with a class <em>type</em>.
     *
     * @param <T> the desired object type
     * @param bytes an array of bytes to deserialize
     * @param type the type of the object that this array of bytes represents
     * @return the object represented by the array of bytes
     * @throws IOException if an I/O error occurs
     */
    @SuppressWarnings("unchecked")
    public default <T> T fromBytes(@NonNull byte[] bytes, Class<T> type) throws IOException {
        return (T)fromBytes(bytes, (Type)type);
    }

    /**
     * Deserializes an array of bytes into an object.
     *
     * @implSpec This default implementation just calls
     * {@link #deserialize(InputStream, Type)  deserialize(inputStream, type)} with a
     * {@link ByteArrayInputStream}.
     *
     * @param bytes an array of bytes to deserialize
     * @param type the type of the object that this array of bytes represents
     * @return the object represented by the array of bytes
     * @throws IOException if an I/O error occurs
     */
    @SuppressWarnings("null")
    public default Object fromBytes(@NonNull byte[] bytes, Type type) throws IOException {
        return deserialize(new ByteArrayInputStream(bytes), type);
    }

    /**
     * Tries to serialize an object into an array of bytes.
     *
     * @implSpec This default implementation just calls {@link #toBytes(Object)}
     * with <em>obj</em>.
     *
     * @param obj the object to serialize
     * @return an array of bytes representing the object to serialize if the operation
     * succeeded
     */
    public default Optional<byte[]> tryToBytes(Object obj) {
        try {
            return Optional.of(toBytes(obj));
        }
        catch (Exception ex) {
            return Optional.empty();
        }
    }

    /**
     * Tries to deserialize an array of bytes into an object.
     *
     * @implSpec This default implementation just calls
     * {@link #tryFromBytes(byte[], Type)  tryFromBytes(bytes, type)} with a class
     * <em>type</em>.
     *
     * @param <T> the desired object type
     * @param bytes an array of bytes to deserialize
     * @param type the type of the object that this array of bytes represents
     * @return the object represented by the array of bytes, if the operation succeeded
     */
    @SuppressWarnings({"null", "unchecked"})
    public default <T> Optional<T> tryFromBytes(@NonNull byte[] bytes, Class<T> type) {
        return (Optional<T>)tryFromBytes(bytes, (Type)type);
    }

    /**
     * Tries to deserialize an array of bytes into an object.
     *
     * @implSpec This default implementation just calls {@link #fromBytes(byte[], Type)}
     * with <em>bytes</em> and <em>type</em>.
     *
     * @param bytes an array of bytes to deserialize
     * @param type the type of the object that this array of bytes represents
     * @return the object represented by the array of bytes, if the operation succeeded
     */
    @SuppressWarnings("null")
    public default Optional<?> tryFromBytes(@NonNull byte[] bytes, Type type) {
        try {
            return Optional.ofNullable(fromBytes(bytes, type));
        }
        catch (Exception ex) {
            return Optional.empty();
        }
    }
}
