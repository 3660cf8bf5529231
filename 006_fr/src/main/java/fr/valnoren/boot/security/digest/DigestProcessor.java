package fr.valnoren.boot.security.digest;

import fr.valnoren.boot.text.TextEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.NonNull;

/**
 * Objet capable de calculer un hash cryptographique (suite de caractères correspondant au condensé - digest en
 * anglais - d’un contenu selon un algorithme de hashage).
 */
public interface DigestProcessor {

    /**
     * Retourne l’algorithme utilisé par ce hashage.
     * Cet algorithme doit pouvoir être passé au constructeur d’une instance de
     * {@link java.security.MessageDigest}.
     * 
     * @return L’algorithme
     */
    String getAlgorithm();

    /**
     * Retourne l’encodeur utilisé par cet objet pour produire la suite de caractères correspondant au hash.
     * 
     * @return L’encodeur
     */
    TextEncoder getEncoder();

    /**
     * Calcul le hash d’un contenu binaire et le retourne.
     * 
     * @param inputStream
     *            Le contenu à hacher
     * @return Les octets du hash calculé
     * @throws IOException
     *             En cas d’échec de la lecture du flux
     */
    byte[] compute(InputStream inputStream) throws IOException;

    /**
     * Calcul le hash d’un contenu binaire et le retourne.
     * 
     * @param path
     *            Le contenu à hacher
     * @return Les octets du hash calculé
     * @throws IOException
     *             En cas d’échec de la lecture du flux
     */
    default byte[] compute(@NonNull Path path) throws IOException {
        try (InputStream inputStream = Files.newInputStream(path)) {
            return compute(inputStream);
        }
    }

    /**
     * Calcul le hash d’un contenu binaire et le retourne.
     * 
     * @param bytes
     *            Le contenu à hacher
     * @return Les octets du hash calculé
     * @throws IOException
     *             En cas d’échec de la lecture du contenu
     */
    default byte[] compute(@NonNull byte[] bytes) throws IOException {
        return compute(new ByteArrayInputStream(bytes));
    }

    /**
     * Calcul hash d’un contenu binaire et le retourne.
     * 
     * @param s
     *            Le contenu à hacher
     * @return Les octets du hash calculé
     * @throws IOException
     *             En cas d’échec de la lecture du contenu
     */
    default byte[] compute(@NonNull String s) throws IOException {
        return compute(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Calcule le hash de données binaires et le retourne sous la forme d’une suite de caractères correspondants.
     * 
     * @param inputStream
     *            Le flux de données à hacher
     * @return La représentation textuelle du hash
     * @throws IOException
     *             En cas d’échec de la lecture du contenu
     */
    default String computeString(@NonNull InputStream inputStream) throws IOException {
        return this.getEncoder().encode(this.compute(inputStream));
    }

    /**
     * Calcule le hash d’un contenu binaire et le retourne sous la forme d’une suite de caractères correspondants.
     * 
     * @param path
     *            Le contenu à hacher
     * @return La représentation textuelle du hash
     * @throws IOException
     *             En cas d’échec de la lecture du flux
     */
    default String computeString(@NonNull Path path) throws IOException {
        try (InputStream inputStream = Files.newInputStream(path)) {
            return this.computeString(inputStream);
        }
    }

    /**
     * Calcule le hash de données binaires et le retourne sous la forme d’une suite de caractères correspondants.
     * 
     * @param bytes
     *            Les octets à hacher
     * @return La représentation textuelle du hash
     * @throws IOException
     *             En cas d’échec de la lecture du contenu (espace mémoire insuffisant par exemple)
     */
    default String computeString(@NonNull byte[] bytes) throws IOException {
        return this.computeString(new ByteArrayInputStream(bytes));
    }

    /**
     * Calcule le hash de données binaires décrites sous la forme d’une chaîne de caractères, et retourne son
     * hash sous la forme d’une suite de caractères correspondants.
     * 
     * @param s
     *            La chaîne de caractères à hacher
     * @return La représentation textuelle du hash
     * @throws IOException
     *             En cas d’échec de la lecture du contenu (espace mémoire insuffisant par exemple)
     */
    default String computeString(@NonNull String s) throws IOException {
        return this.computeString(s.getBytes(StandardCharsets.UTF_8));
    }
}
