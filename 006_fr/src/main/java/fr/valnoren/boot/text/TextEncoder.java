package fr.valnoren.boot.text;

import fr.valnoren.boot.serialization.ObjectSerializer;
import fr.valnoren.boot.serialization.SimpleObjectSerializer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;

/**
 * This interface defines methods to encode and decode data in a text format.
 */
public interface TextEncoder {

    /**
     * Encode bytes in text.
     *
     * @param bytes bytes to encode (not null)
     * @return encoded text
     */
    String encode (@NonNull byte[] bytes);

    /**
     * Decode text in bytes.
     *
     * @param s text to decode (not null)
     * @return decoded bytes
     */
    byte[] decode (@NonNull String s);

    /**
     * Encode a string in UTF-8 format.
     *
     * @param s string to encode (not null)
     * @return encoded string
     */
    default String encodeString (@NonNull String s) {

        // UTF-8 is fixed here and in decodeString, so a round trip does not depend on the platform
        // default charset.
        return encode (s.getBytes (StandardCharsets.UTF_8));
    }

    /**
     * Decode an encoded UTF-8 string.
     *
     * @param s encoded string (not null)
     * @return decoded string
     */
    default String decodeString (@NonNull String s) {

        // This must use the same charset as encodeString. Decoded bytes that are not valid UTF-8
        // become replacement characters instead of raising an error.
        return new String (decode (s), StandardCharsets.UTF_8);
    }

    /**
     * Encode an object in text format.
     *
     * @param obj object to encode
     * @return encoded object
     */
    default String encodeObject (@NonNull Object obj) throws IOException {

        // A fresh serializer is created on each call. decodeObject must use the same serializer
        // type so that its bytes can be read back.
        ObjectSerializer serializer = new SimpleObjectSerializer ();
        byte [] bytes = serializer.toBytes (obj);
        return encode (bytes);
    }

    /**
     * Decode an object encoded in text format.
     *
     * @param s encoded object (not null)
     * @param objectType the class of decoded objects
     * @return decoded object
     */
    default <T> T decodeObject (@NonNull String s, Class<T> objectType) throws IOException {

        ObjectSerializer serializer = new SimpleObjectSerializer ();
        // The text is first turned back into the serialized bytes, and only then deserialized into
        // objectType.
        byte [] bytes = decode (s);
        return serializer.fromBytes (bytes, objectType);
    }
}
