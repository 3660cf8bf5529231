package fr.valnoren.boot.security.digest;

import fr.valnoren.boot.text.HexEncoder;
import fr.valnoren.boot.text.TextEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Objet capable de calculer un hash cryptographique (suite de caractères correspondant au condensé - digest en anglais -
 * d’un contenu selon un algorithme de hashage).
 * Cette classe utilise un encodeur {@link TextEncoder} par défaut qui encode les octets du hash en hexadécimal en
 * chaîne de caractères.
 */
public class SimpleDigestProcessor implements DigestProcessor {

    /**
     * Taille par défaut du buffer lors de la lecture de données binaires (en octets).
     */
    public static final int DEFAULT_BUFFER_LENGTH = 1024000;

    /**
     * Algorithme calculé par cet objet.
     */
    @Getter
    private final String algorithm;

    /**
     * Encodeur utilisé par cet objet pour produire la suite de caractères correspondant au hash.
     */
    @Getter
    private final TextEncoder encoder;

    /**
     * Taille du buffer de lecture (en octets).
     */
    private final int bufferLength;

    /**
     * Constructeur par défaut. Utilise une taille de buffer de lecture par défaut ({@link
     * #DEFAULT_BUFFER_LENGTH}) et un encodage hexadécimal du hash.
     * 
     * @param algorithm
     *            Algorithme calculé par cet objet
     */
    public SimpleDigestProcessor(StandardDigestAlgorithm algorithm) {
        this(algorithm, DEFAULT_BUFFER_LENGTH);
    }

    /**
     * Constructeur complet.
     * 
     * @param algorithm
     *            Algorithme calculé par cet objet
     * @param bufferLength
     *            Taille du buffer de lecture (en octets)
     */
    public SimpleDigestProcessor(@NonNull StandardDigestAlgorithm algorithm, int bufferLength) {
        if (bufferLength <= 0) {
            throw new IllegalArgumentException("bufferLength <= 0");
        }

        this.algorithm = algorithm.toString();
        this.encoder = new HexEncoder();
        this.bufferLength = bufferLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] compute(@NonNull InputStream inputStream) throws IOException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(this.algorithm);

            byte[] buffer = new byte[this.bufferLength];

            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, count);
            }

            return messageDigest.digest();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
