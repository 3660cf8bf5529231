package fr.valnoren.boot.security.cert;

import java.security.PrivateKey;
import java.security.cert.Certificate;

import lombok.Data;
import lombok.NonNull;

/**
 * Represents a key store entry holding a certificate and its private key.
 */
@Data
public class CertificateEntry implements KeyStoreEntry {
    @NonNull
    private final String alias;
    @NonNull
    private final Certificate certificate;
    private final PrivateKey privateKey;
}
