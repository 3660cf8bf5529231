/*
 * Tests hashing to lowercase hex, AES encryption round trips through an encoded key, and parsing
 * and printing of distinguished names. The last test fills a PKCS12 key store file in a temporary
 * directory with a secret key entry and a certificate entry. It then checks that an alias already
 * in the store cannot be used again.
 */
package fr.valnoren.boot.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.security.cert.CertificateEntry;
import fr.valnoren.boot.security.cert.DistinguishedName;
import fr.valnoren.boot.security.cert.KeyStore;
import fr.valnoren.boot.security.cert.KeyStoreInfo;
import fr.valnoren.boot.security.cert.SecretKeyInfo;
import fr.valnoren.boot.security.cert.X509CertificateInfo;
import fr.valnoren.boot.security.crypto.SimpleCryptoProcessor;
import fr.valnoren.boot.security.crypto.StandardCryptoAlgorithm;
import fr.valnoren.boot.security.digest.SimpleDigestProcessor;
import fr.valnoren.boot.security.digest.StandardDigestAlgorithm;
import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.time.TimeInterval;

import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityTest {

    @Test
    void digestsAreHexEncoded() throws Exception {
        // The digest of "abc" is compared in full, in lowercase hex.
        assertThat(new SimpleDigestProcessor(StandardDigestAlgorithm.MD5).computeString("abc"))
                .isEqualTo("900150983cd24fb0d6963f7d28e17f72");
        // Only the first 16 hex digits of the SHA-256 digest are compared.
        assertThat(new SimpleDigestProcessor(StandardDigestAlgorithm.SHA256).computeString("abc"))
                .startsWith("ba7816bf8f01cfea");
    }

    @Test
    void aesRoundTrip() throws Exception {
        var processor = new SimpleCryptoProcessor(StandardCryptoAlgorithm.AES, 256);
        // The key goes through encodeKey and decodeKey before use, so a successful decryption also
        // shows that the encoded form rebuilds a working key.
        var key = processor.decodeKey(processor.encodeKey(processor.generateKey()));

        assertThat(processor.decryptString(processor.encryptString("secret", key), key)).isEqualTo("secret");
    }

    @Test
    void distinguishedNameParsesAndPrints() throws Exception {
        // Commas with no spaces are accepted on input, and toString prints comma plus space
        // between the six attributes in the same order.
        assertThat(DistinguishedName.fromString("CN=a,OU=b,O=c,L=d,ST=e,C=f"))
                .hasToString("CN=a, OU=b, O=c, L=d, ST=e, C=f");
        // An OU with no value breaks the attribute=value form, and the exception message quotes
        // the whole input.
        assertThatThrownBy(() -> DistinguishedName.fromString("CN=a,OU"))
                .isInstanceOf(InvalidFormatException.class)
                .hasMessage("Invalid distinguished name format: \"CN=a,OU\".");
    }

    @Test
    void keyStoreEntriesAreGeneratedByKeytool(@TempDir Path dir) throws Exception {
        // The store type, file and password come from this anonymous KeyStoreInfo; JUnit creates a
        // fresh temporary directory for the test, so the store starts out with no entries.
        var keyStore = new KeyStore(new KeyStoreInfo() {
            public String getId() { return "PKCS12"; }
            public Path getFilePath() { return dir.resolve("store.p12"); }
            public String getPassword() { return "password"; }
        });

        assertThat(keyStore.generateSecretKeyEntry(new SecretKeyInfo("k", StandardCryptoAlgorithm.AES, 128)).getSecretKey().getAlgorithm())
                .isEqualTo("AES");
        var now = LocalDateTime.now();
        // The certificate is valid from now for two days and uses a 2048-bit RSA key.
        CertificateEntry entry = keyStore.generateCertificateEntry(new X509CertificateInfo("c",
                DistinguishedName.fromString("CN=a,OU=b,O=c,L=d,ST=e,C=FR"), new TimeInterval(now, now.plusDays(2)), "RSA", 2048));
        // The JDK prints the subject name in its RFC 2253 form, with no spaces after the commas.
        assertThat(((X509Certificate) entry.getCertificate()).getSubjectX500Principal().getName()).startsWith("CN=a,OU=b");
        assertThat(keyStore.getEntries()).extracting("alias").containsExactlyInAnyOrder("k", "c");
        // A second entry under alias k is refused with the JDK's KeyStoreException.
        assertThatThrownBy(() -> keyStore.generateSecretKeyEntry(new SecretKeyInfo("k", StandardCryptoAlgorithm.AES, 128)))
                .isInstanceOf(java.security.KeyStoreException.class);
    }
}
