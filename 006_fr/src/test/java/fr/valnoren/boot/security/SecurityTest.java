package fr.valnoren.boot.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.security.cert.DistinguishedName;
import fr.valnoren.boot.security.crypto.SimpleCryptoProcessor;
import fr.valnoren.boot.security.crypto.StandardCryptoAlgorithm;
import fr.valnoren.boot.security.digest.SimpleDigestProcessor;
import fr.valnoren.boot.security.digest.StandardDigestAlgorithm;
import fr.valnoren.boot.text.InvalidFormatException;

import org.junit.jupiter.api.Test;

class SecurityTest {

    @Test
    void digestsAreHexEncoded() throws Exception {
        assertThat(new SimpleDigestProcessor(StandardDigestAlgorithm.MD5).computeString("abc"))
                .isEqualTo("900150983cd24fb0d6963f7d28e17f72");
        assertThat(new SimpleDigestProcessor(StandardDigestAlgorithm.SHA256).computeString("abc"))
                .startsWith("ba7816bf8f01cfea");
    }

    @Test
    void aesRoundTrip() throws Exception {
        var processor = new SimpleCryptoProcessor(StandardCryptoAlgorithm.AES, 256);
        var key = processor.decodeKey(processor.encodeKey(processor.generateKey()));

        assertThat(processor.decryptString(processor.encryptString("secret", key), key)).isEqualTo("secret");
    }

    @Test
    void distinguishedNameParsesAndPrints() throws Exception {
        assertThat(DistinguishedName.fromString("CN=a,OU=b,O=c,L=d,ST=e,C=f"))
                .hasToString("CN=a, OU=b, O=c, L=d, ST=e, C=f");
        assertThatThrownBy(() -> DistinguishedName.fromString("CN=a,OU"))
                .isInstanceOf(InvalidFormatException.class)
                .hasMessage("Invalid distinguished name format: \"CN=a,OU\".");
    }
}
