/*
 * Holds one decoded key and its processor, so callers can encrypt or decrypt streams, byte arrays
 * and strings without handling keys. The enabled flag turns every operation into a pass-through
 * that returns its argument unchanged, so encryption can be switched off at runtime without
 * changing callers.
 */
package fr.valnoren.boot.security.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class Encryptor {

    public static final StandardCryptoAlgorithm DEFAULT_ALGORITHM = StandardCryptoAlgorithm.AES;

    public static final int DEFAULT_KEY_SIZE = 256;

    @NonNull
    private final CryptoProcessor processor;

    @NonNull
    private final Key key;

    @Getter
    @Setter
    private boolean enabled = true;

    /**
     * The key size only sets the processor's default for key generation; the decoded key keeps
     * whatever length the encoded text carries. With the defaults, a 256-bit AES key is 32 bytes
     * once decoded.
     */
    public Encryptor(StandardCryptoAlgorithm algorithm, int keySize, @NonNull String encodedKey) {
        processor = new SimpleCryptoProcessor(algorithm, keySize);
        key = processor.decodeKey(encodedKey);
    }

    public Encryptor(String encodedKey) {
        this(DEFAULT_ALGORITHM, DEFAULT_KEY_SIZE, encodedKey);
    }

    public InputStream newEncryptedInputStream(InputStream inputStream) throws IOException,
            InvalidKeyException {
        // Despite the name, the returned stream decrypts what it reads, because the processor
        // wraps it in decrypt mode. When disabled, the raw stream is returned.
        return enabled ? processor.newEncryptedInputStream(inputStream, key) : inputStream;
    }

    public OutputStream newEncryptedOutputStream(OutputStream outputStream) throws IOException,
            InvalidKeyException {
        return enabled ? processor.newEncryptedOutputStream(outputStream, key) : outputStream;
    }

    public byte[] encrypt(byte[] data) throws IOException, InvalidKeyException,
            BadPaddingException {
        return enabled ? processor.encrypt(data, key) : data;
    }

    public byte[] decrypt(byte[] data) throws IOException, InvalidKeyException,
            BadPaddingException {
        return enabled ? processor.decrypt(data, key) : data;
    }

    public String encryptString(String data) throws IOException, InvalidKeyException,
            BadPaddingException {
        return enabled ? processor.encryptString(data, key) : data;
    }

    public String decryptString(String data) throws IOException, InvalidKeyException,
            BadPaddingException {
        return enabled ? processor.decryptString(data, key) : data;
    }
}
