package fr.valnoren.boot.security.cert;

import javax.crypto.SecretKey;

import lombok.Data;
import lombok.NonNull;

/**
 * Represents a key store entry holding a secret key.
 */
@Data
public class SecretKeyEntry implements KeyStoreEntry {
    @NonNull
    private final String alias;
    @NonNull
    private final SecretKey secretKey;
}
