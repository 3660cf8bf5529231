/*
 * Lists the supported algorithms; toString gives the name passed to the JCA factories, and
 * symmetric selects how keys are decoded.
 */
package fr.valnoren.boot.security.crypto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public enum StandardCryptoAlgorithm {

    /**
     * Algorithme symétrique.
     */
    AES("AES", true),

    /**
     * Algorithme asymétrique.
     */
    RSA("RSA", false);

    @NonNull
    private final String name;

    @Getter
    private final boolean symmetric;

    @Override
    public String toString() {
        return name;
    }
}
