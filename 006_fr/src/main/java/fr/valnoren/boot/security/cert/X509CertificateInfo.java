/*
 * Holds the settings for generating a certificate; Lombok supplies the constructor, the accessors
 * and equality.
 */
package fr.valnoren.boot.security.cert;

import fr.valnoren.boot.time.TimeInterval;

import lombok.Data;
import lombok.NonNull;

/**
 * Represents an {@link X509Certificate} info.
 */
@Data
public class X509CertificateInfo implements CertificateInfo {
    /**
     * The name is the distinguished name's text, which KeyStore passes to keytool as -dname.
     */
    @Override
    public String getName() {
        return distinguishedName.toString();
    }

    @NonNull
    private final String alias;
    @NonNull
    private final DistinguishedName distinguishedName;
    @NonNull
    private final TimeInterval validity;
    @NonNull
    private final String keyAlgorithm;
    private final int keySize;
}
