/*
 * Defines a cipher service. Implementations supply key generation, key decoding and the four
 * stream primitives. The default methods build key, byte-array and string encryption on top of
 * those primitives. Every byte-array path runs through the stream-based encrypt or decrypt using
 * in-memory streams, and every text path adds the key encoder between raw bytes and strings.
 */
package fr.valnoren.boot.security.crypto;

import fr.valnoren.boot.text.TextEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;

import javax.crypto.BadPaddingException;

import lombok.NonNull;

public interface CryptoProcessor {

    String getAlgorithm();

    int getDefaultKeySize();

    TextEncoder getKeyEncoder();

    Key generateKey(int keySize);

    /**
     * Both no-argument generators take their size from getDefaultKeySize, so an implementation
     * sets the default in one place.
     */
    default Key generateKey() {
        return generateKey(getDefaultKeySize());
    }

    KeyPair generateKeyPair(int keySize);

    default KeyPair generateKeyPair() {
        return generateKeyPair(getDefaultKeySize());
    }

    default String encodeKey(@NonNull Key key) {
        return getKeyEncoder().encode(key.getEncoded());
    }

    Key decodeKey(@NonNull String s);

    /**
     * Encrypts the target key's getEncoded bytes with the other key and text-encodes the result;
     * decryptKey is the matching inverse.
     */
    default String encryptKey(@NonNull Key targetKey, @NonNull Key key) throws IOException, InvalidKeyException,
            BadPaddingException {
        return getKeyEncoder().encode(encrypt(targetKey.getEncoded(), key));
    }

    String decryptKey(String s, Key key) throws IOException, InvalidKeyException, BadPaddingException;

    InputStream newEncryptedInputStream(InputStream inputStream, Key key)
            throws IOException, InvalidKeyException;

    OutputStream newEncryptedOutputStream(OutputStream outputStream, Key key)
            throws IOException, InvalidKeyException;

    long encrypt(InputStream inputStream, OutputStream outputStream, Key key, boolean closeInput)
            throws IOException, InvalidKeyException, BadPaddingException;

    long decrypt(InputStream inputStream, OutputStream outputStream, Key key, boolean closeOutput)
            throws IOException, InvalidKeyException, BadPaddingException;

    default byte[] encrypt(@NonNull byte[] data, @NonNull Key key) throws IOException, InvalidKeyException,
            BadPaddingException {
        // The array length is only an initial capacity, and the buffer grows if the ciphertext is
        // longer. The false flag leaves the ByteArrayInputStream open, which holds no resource.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        encrypt(new ByteArrayInputStream(data), bos, key, false);

        return bos.toByteArray();
    }

    default byte[] decrypt(@NonNull byte[] data, @NonNull Key key) throws IOException, InvalidKeyException,
            BadPaddingException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        decrypt(new ByteArrayInputStream(data), bos, key, false);

        return bos.toByteArray();
    }

    default String encryptString(@NonNull String data, @NonNull Key key) throws IOException, InvalidKeyException,
            BadPaddingException {
        // The string becomes UTF-8 bytes, is encrypted, and the ciphertext is turned into text by
        // the key encoder. decryptString undoes these steps in reverse order, so both sides must
        // share the same encoder and key.
        return getKeyEncoder().encode(encrypt(data.getBytes(StandardCharsets.UTF_8), key));
    }

    default String decryptString(@NonNull String data, @NonNull Key key) throws IOException, InvalidKeyException,
            BadPaddingException {
        return new String(decrypt(getKeyEncoder().decode(data), key), StandardCharsets.UTF_8);
    }
}
