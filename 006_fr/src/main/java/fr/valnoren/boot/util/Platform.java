/*
 * Detects the JVM's processor architecture and operating system from system properties when an
 * instance is built, and derives platform directories and a hardware-based fingerprint from them.
 * getInstance creates one instance on first use. Construction throws IllegalStateException if
 * os.arch or os.name is not recognised, because the field initialisers call the parsers.
 */
package fr.valnoren.boot.util;

import fr.valnoren.boot.security.digest.SimpleDigestProcessor;
import fr.valnoren.boot.security.digest.StandardDigestAlgorithm;

import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Platform
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public final class Platform {

    public enum Architecture {
        X86, AMD64, ARM64
    }

    public enum OperatingSystem {
        WINDOWS, MAC_OS, UNIX, SOLARIS
    }

    /**
     * Set by the first getInstance call and returned afterwards.
     */
    private static Platform instance;

    private final Architecture architecture = parseArchitecture(System.getProperty("os.arch").toLowerCase());

    private final OperatingSystem operatingSystem = parseOperatingSystem(System.getProperty("os.name").toLowerCase());

    /**
     * Root of the running Java installation, taken from java.home.
     */
    private final Path javaPath = Paths.get(System.getProperty("java.home"));

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    /**
     * Names must match exactly: "x86_64" maps to AMD64, while any unlisted name such as "i386"
     * throws.
     */
    private Architecture parseArchitecture(@NonNull String s) {
        if (s.equals("x86")) {
            return Architecture.X86;
        } else if (s.equals("amd64") || s.equals("x86_64")) {
            return Architecture.AMD64;
        } else if (s.equals("aarch64") || s.equals("arm64")) {
            return Architecture.ARM64;
        } else {
            throw new IllegalStateException("Unknown architecture \"" + s + "\".");
        }
    }

    private OperatingSystem parseOperatingSystem(@NonNull String s) {
        // Substring tests run in this order, so "linux" matches "nux" and becomes UNIX, and "aix"
        // also counts as UNIX.
        if (s.contains("win")) {
            return OperatingSystem.WINDOWS;
        } else if (s.contains("mac")) {
            return OperatingSystem.MAC_OS;
        } else if (s.contains("nix") || s.contains("nux") || s.contains("aix")) {
            return OperatingSystem.UNIX;
        } else if (s.contains("sunos")) {
            return OperatingSystem.SOLARIS;
        } else {
            throw new IllegalStateException("Unknown operating system \"" + s + "\".");
        }
    }

    /**
     * SOLARIS falls through to the default branch and uses the user's home directory.
     */
    public Path getApplicationDataDirectoryPath() {
        String value = null;
        switch (operatingSystem) {
            case WINDOWS:
                value = System.getenv("APPDATA");
                break;
            case MAC_OS:
                value = System.getenv("HOME") + "/Library/Application Support";
                break;
            case UNIX:
                value = "/opt";
                break;
            default:
                value = System.getProperty("user.home");
        }
        // The result is null when APPDATA (on Windows) or user.home is unset, so callers must
        // check for null.
        return value != null ? Paths.get(value) : null;
    }

    public Path getTemporaryDirectoryPath() {
        return Paths.get(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Hashes the first hardware address found with MD5 into a string. When no interface has an
     * address, or listing the interfaces throws an IOException, the result is empty.
     */
    public Optional<String> computeFingerprint() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                // First interface having a hardware address
                byte[] hardwareAddress = networkInterfaceEnumeration.nextElement().getHardwareAddress();
                // Interfaces without a hardware address return null and are skipped, so the result
                // depends on the order in which interfaces are listed.
                if (hardwareAddress != null) {
                    return Optional.of(new SimpleDigestProcessor(StandardDigestAlgorithm.MD5).computeString(hardwareAddress));
                }
            }
            return Optional.empty();
        } catch (IOException ex) {
            return Optional.empty();
        }
    }

}
