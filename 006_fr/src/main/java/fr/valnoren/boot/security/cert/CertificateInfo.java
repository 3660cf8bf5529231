package fr.valnoren.boot.security.cert;

import fr.valnoren.boot.identity.Aliasable;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.time.TimeInterval;

import java.security.Principal;

/**
 * Represents a {@link Certificate} info.
 */
public interface CertificateInfo extends Nameable, Principal, Aliasable {
    /**
     * Gets the alias.
     *
     * @return The alias.
     */
    String getAlias();

    /**
     * Gets the validity.
     *
     * @return The validity.
     */
    TimeInterval getValidity();

    /**
     * Gets the key algorithm.
     *
     * @return The key algorithm.
     */
    String getKeyAlgorithm();

    /**
     * Gets the key size.
     *
     * @return The key size.
     */
    int getKeySize();
}
