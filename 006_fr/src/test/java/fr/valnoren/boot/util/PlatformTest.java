/*
 * Checks the description of the running machine, including its temporary directory, Java home and
 * fingerprint. It also checks that both ARM 64-bit names reported by os.arch map to the ARM64
 * architecture.
 */
package fr.valnoren.boot.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class PlatformTest {

    @Test
    void describesThisMachine() {
        final Platform platform = Platform.getInstance();

        assertThat(platform.getArchitecture()).isNotNull();
        assertThat(platform.getOperatingSystem()).isEqualTo(Platform.OperatingSystem.UNIX);
        assertThat(platform.getApplicationDataDirectoryPath()).hasToString("/opt");
        assertThat(platform.getTemporaryDirectoryPath()).isDirectory();
        // getJavaPath points at the Java home, which holds bin/java.
        assertThat(platform.getJavaPath().resolve("bin/java")).exists();
        // Empty only on a machine without any hardware address.
        assertThat(platform.computeFingerprint()).isEqualTo(platform.computeFingerprint())
                .satisfies(fingerprint -> fingerprint.ifPresent(f -> assertThat(f).isNotBlank()));
    }

    @Test
    void armArchitecturesAreRecognised() {
        // The old value is saved so that finally can restore it for the other tests.
        final String arch = System.getProperty("os.arch");
        try {
            System.setProperty("os.arch", "aarch64");
            // A new Platform is built after each change, so the changed os.arch is read.
            assertThat(new Platform().getArchitecture()).isEqualTo(Platform.Architecture.ARM64);
            System.setProperty("os.arch", "arm64");
            assertThat(new Platform().getArchitecture()).isEqualTo(Platform.Architecture.ARM64);
        } finally {
            System.setProperty("os.arch", arch);
        }
    }

}
