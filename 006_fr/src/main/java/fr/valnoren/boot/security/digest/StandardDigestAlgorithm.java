package fr.valnoren.boot.security.digest;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Algorithmes de hashage standard ; {@link #toString()} retourne le nom attendu par
 * {@link java.security.MessageDigest}.
 */
@AllArgsConstructor
public enum StandardDigestAlgorithm {

    MD5("MD5"),

    SHA1("SHA-1"),

    SHA256("SHA-256"),

    SHA512("SHA-512");

    @NonNull
    private final String name;

    @Override
    public String toString() {
        return name;
    }
}
