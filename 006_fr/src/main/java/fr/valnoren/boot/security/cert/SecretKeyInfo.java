package fr.valnoren.boot.security.cert;

import fr.valnoren.boot.identity.Aliasable;
import fr.valnoren.boot.security.crypto.StandardCryptoAlgorithm;

import lombok.Data;
import lombok.NonNull;

/**
 * Represents the info of a secret key to generate.
 */
@Data
public class SecretKeyInfo implements Aliasable {
    @NonNull
    private final String alias;
    /**
     * Its name is passed to keytool as -keyalg.
     */
    @NonNull
    private final StandardCryptoAlgorithm algorithm;
    /**
     * The key size in bits.
     */
    private final int size;
}
