/*
 * Implements the processor on the JCA classes for one StandardCryptoAlgorithm, text-encoding keys
 * and ciphertext through a Base64Encoder. The algorithm's symmetric flag decides whether decodeKey
 * builds a secret key or an X.509 public key, and every factory receives the same name. Each
 * stream wrapper gets its own freshly initialised Cipher. The transfer-based encrypt and decrypt
 * wrap one side of the copy in such a stream.
 */
package fr.valnoren.boot.security.crypto;

import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.text.TextEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.NonNull;

/**
 * Service de chiffrement/déchiffrement via symétrie ou asymétrie.
 */
public class SimpleCryptoProcessor implements CryptoProcessor {

    /**
     * Algorithme de cryptage.
     */
    private final StandardCryptoAlgorithm algorithm;

    /**
     * Taille de clé par défaut.
     */
    @Getter
    private final int defaultKeySize;

    /**
     * Encodeur de clé.
     */
    @Getter
    private final TextEncoder keyEncoder = new Base64Encoder();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAlgorithm() {
        return algorithm.toString();
    }

    /**
     * Constructeur de l'objet.
     *
     * @param algorithm l'algorithme de cryptage.
     * @param defaultKeySize la taille de clé par défaut.
     * @throws IllegalArgumentException si la taille de clé est négative ou nulle.
     */
    public SimpleCryptoProcessor(@NonNull StandardCryptoAlgorithm algorithm, int defaultKeySize) {
        // Only positivity is checked here; a positive size the algorithm rejects fails later,
        // during key generation.
        if (defaultKeySize <= 0) {
            throw new IllegalArgumentException("defaultKeySize <= 0");
        }

        this.algorithm = algorithm;
        this.defaultKeySize = defaultKeySize;

        // A cipher is created for each stream; this one only checks the algorithm early.
        newCipher();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Key generateKey(int keySize) {
        // This check only rules out zero and negative sizes. For AES, KeyGenerator.init also
        // rejects sizes other than 128, 192 or 256 (for example 100) with an unchecked
        // InvalidParameterException.
        if (keySize <= 0) {
            throw new IllegalArgumentException("keySize <= 0");
        }

        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm.toString());
            keyGenerator.init(keySize);
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException ex) {
            // An algorithm with no KeyGenerator ends here, wrapped in an unchecked
            // IllegalStateException.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyPair generateKeyPair(int keySize) {
        if (keySize <= 0) {
            throw new IllegalArgumentException("keySize <= 0");
        }

        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm.toString());
            keyPairGenerator.initialize(keySize);
            return keyPairGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            // As in generateKey, an algorithm with no KeyPairGenerator fails here unchecked.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Key decodeKey(@NonNull String s) {
        // Décodage de la clé en binaire
        byte[] encoded = keyEncoder.decode(s);

        // Asymmetric text is read only as an X.509 public key, so a private key's encoding fails
        // with InvalidKeySpecException, which is rethrown unchecked.
        if (!algorithm.isSymmetric()) {
            try {
                // Instanciation de la clé asymétrique publique
                KeyFactory keyFactory = KeyFactory.getInstance(algorithm.toString());
                return keyFactory.generatePublic(new X509EncodedKeySpec(encoded));
            } catch (NoSuchAlgorithmException | InvalidKeySpecException ex) {
                throw new IllegalStateException(ex);
            }
        }

        // Instanciation de la clé symétrique demandée
        return new SecretKeySpec(encoded, algorithm.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String decryptKey(@NonNull String s, @NonNull Key key) throws IOException, InvalidKeyException,
            BadPaddingException {
        // Inverse of encryptKey: the text is decoded, decrypted back to the key's encoded bytes
        // and re-encoded. The result is therefore text that can be passed to decodeKey, not a Key
        // object.
        byte[] decrypted = decrypt(keyEncoder.decode(s), key);
        return getKeyEncoder().encode(decrypted);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream newEncryptedInputStream(@NonNull InputStream inputStream, @NonNull Key key) throws IOException,
            InvalidKeyException {
        // Each stream needs a new Cipher, because a Cipher holds its mode and buffered state.
        // Decrypt mode means that reading this stream yields plaintext.
        Cipher decrypter = newCipher();
        decrypter.init(Cipher.DECRYPT_MODE, key);
        return new CipherInputStream(inputStream, decrypter);
    }

    /**
     * The bare algorithm name is passed as the transformation, so the provider's default mode and
     * padding apply. Lookup failures become IllegalStateException.
     */
    private Cipher newCipher() {
        try {
            return Cipher.getInstance(algorithm.toString());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputStream newEncryptedOutputStream(@NonNull OutputStream outputStream, @NonNull Key key)
            throws IOException, InvalidKeyException {
        Cipher encrypter = newCipher();
        // Bytes written here come out encrypted into the given stream. The final block is emitted
        // only when the wrapper is closed, and closing it also closes the wrapped stream.
        encrypter.init(Cipher.ENCRYPT_MODE, key);
        return new CipherOutputStream(outputStream, encrypter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long encrypt(@NonNull InputStream inputStream, OutputStream outputStream, Key key, boolean closeInput)
            throws IOException, InvalidKeyException, BadPaddingException {
        // The cipher stream's close flag is fixed to true so that the last block is always
        // written. Closing it also closes the caller's outputStream, while closeInput applies only
        // to the source.
        return IOStreams.transfer(inputStream, newEncryptedOutputStream(outputStream, key), closeInput, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long decrypt(InputStream inputStream, @NonNull OutputStream outputStream, Key key, boolean closeOutput)
            throws IOException, InvalidKeyException, BadPaddingException {
        // Mirrors encrypt: the decrypting wrapper, and with it the caller's inputStream, is always
        // closed, while closeOutput applies to the destination.
        return IOStreams.transfer(newEncryptedInputStream(inputStream, key), outputStream, true, closeOutput);
    }
}
