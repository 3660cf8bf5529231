package fr.valnoren.boot.security.cert;

import fr.valnoren.boot.identity.Identifiable;

import java.nio.file.Path;

/**
 * Represents a {@link java.security.KeyStore} info.
 */
@SuppressWarnings("JavadocReference")
public interface KeyStoreInfo extends Identifiable {
    /**
     * Gets the key store file path.
     *
     * @return The key store file path.
     */
    Path getFilePath();

    /**
     * Gets the key store password.
     *
     * @return The key store password.
     */
    String getPassword();
}
