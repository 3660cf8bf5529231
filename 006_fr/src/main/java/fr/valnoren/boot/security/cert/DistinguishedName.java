/*
 * Parses and formats distinguished names that hold six attributes. fromString splits the text on
 * commas into key/value pairs and keeps only the CN, OU, O, L, ST and C keys. toString writes
 * those six back in that fixed order. Lombok generates the constructor, the accessors and equality
 * over all six fields.
 */
package fr.valnoren.boot.security.cert;

import fr.valnoren.boot.text.InvalidFormatException;

import java.util.HashMap;

import lombok.Data;
import lombok.NonNull;

/**
 * Represents a distinguished name (DN).
 */
@Data
public class DistinguishedName {
    /**
     * Creates a new {@link DistinguishedName} from a string.
     *
     * @param s The string.
     * @return The new {@link DistinguishedName}.
     * @throws InvalidFormatException
     */
    public static @NonNull DistinguishedName fromString(@NonNull String s) throws InvalidFormatException {
        final var values = s.split(",");
        final var map = new HashMap<String, String>();

        for (final var value : values) {
            // Only the first '=' splits key from value, so CN=a=b gives key CN and value a=b; any
            // part without '=' rejects the whole string.
            final var equalIndex = value.indexOf('=');

            if (equalIndex == -1) {
                throw new InvalidFormatException("distinguished name", s);
            }
            else {
                map.put(value.substring(0, equalIndex).trim(), value.substring(equalIndex + 1).trim());
            }
        }

        // Key lookups are case-sensitive and other keys are ignored. A later duplicate key
        // overwrites an earlier one, and a missing key yields null, which the Lombok non-null
        // constructor check rejects with a NullPointerException.
        return new DistinguishedName(map.get("CN"), map.get("OU"), map.get("O"), map.get("L"), map.get("ST"), map.get("C"));
    }

    @Override
    public String toString() {
        return String.format("CN=%s, OU=%s, O=%s, L=%s, ST=%s, C=%s",
                             commonName,
                             organizationalUnit,
                             organizationName,
                             localityName,
                             stateName,
                             country);
    }

    @NonNull
    private final String commonName;
    @NonNull
    private final String organizationalUnit;
    @NonNull
    private final String organizationName;
    @NonNull
    private final String localityName;
    @NonNull
    private final String stateName;
    @NonNull
    private final String country;
}
