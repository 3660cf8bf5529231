package fr.valnoren.boot.util;

import fr.valnoren.boot.text.InvalidFormatException;

import java.util.Objects;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Represents a version, composed of one to three components and optionally ending with a tag. A version can be
 * constructed from a string, as following: {@code <component1>[.<component2>[.<component3>]][-<tag>]}.
 * 
 * For example, the strings "1.2.3-final", "42.42", "0.0.1-SNAPSHOT" are all valid version representations.
 */
@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public final class Version implements ValueType, Comparable<Version>
{
    /**
     * Required because the class is serializable through ValueType. Change it only when the
     * serialized form changes on purpose.
     */
    private static final long serialVersionUID = -2467579028171973810L;

    /**
     * The character used to separate parts of a version.
     */
    public static final char PART_SEPARATOR_CHAR = '.';

    /**
     * The string used to separate parts of a version.
     */
    public static final String PART_SEPARATOR = Character.toString(PART_SEPARATOR_CHAR);

    /**
     * The character used to separate the last component from the tag in a version.
     */
    public static final char TAG_SEPARATOR_CHAR = '-';

    /**
     * The string used to separate the last component from the tag in a version.
     */
    public static final String TAG_SEPARATOR = Character.toString(TAG_SEPARATOR_CHAR);

    /**
     * The tag used for "released" versions (in comparison to "snapshot" versions, for example).
     */
    public static final String RELEASE_TAG = "RELEASE";

    /**
     * The "snapshot" tag, set for snapshot versions.
     */
    public static final String SNAPSHOT_TAG = "SNAPSHOT";

    /**
     * The default version.
     */
    public static final Version DEFAULT = Version.of("1.0.0");

    /**
     * Components missing from the parsed string stay 0, so "2" holds 2.0.0.
     */
    private int major;
    private int minor;
    private int micro;

    /**
     * Keeps how many components were written, so toString gives back "2" and not "2.0.0".
     */
    private int componentCount;

    /**
     * Null when the string has no '-'. It is empty for "1.0-", which isRelease treats as not a
     * release.
     */
    private String tag;

    /**
     * Creates a version from a string representation.
     *
     * @param version
     *     the string version. A valid string version is composed of one to three positive numbers separated by a dot,
     *     for example 42.42.42-final or 1.0.0-SNAPSHOT.
     *
     * @return the created version.
     *
     * @throws IllegalStateException
     *     if the string value is not a valid version.
     */
    public static Version of(final String version)
    {
        // DEFAULT is built through this method during class initialization. PART_SEPARATOR and
        // TAG_SEPARATOR are not compile-time constants, so they must stay declared above DEFAULT
        // or they would still be null here.
        try {
            return new Version(version);
        } catch (final InvalidFormatException exception) {
            // Wraps the checked exception so the method can be used in static initializers.
            // "1.0-beta-2" ends up here because its tag is "2" and "0-beta" is not a number.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Tells if the version defines a "Release" version.
     *
     * @return if the version is a release version. Returns {@code true} if the tag is {@code null} or equals
     * "{@value #RELEASE_TAG}" text, ignoring case.
     *
     * @see #getTag()
     * @see #RELEASE_TAG
     */
    public boolean isRelease()
    {
        // An empty tag is neither null nor "RELEASE", so "1.0-" is not a release.
        return tag == null || RELEASE_TAG.equalsIgnoreCase(tag);
    }

    /**
     * Tells if the version defines a "Snapshot" version.
     *
     * @return {@code true} if the tag equals {@link #SNAPSHOT_TAG}, ignoring case, or {@code false} otherwise.
     */
    public boolean isSnapshot()
    {
        return SNAPSHOT_TAG.equalsIgnoreCase(tag);
    }

    /**
     * Creates a version from string representation.
     *
     * @param value
     *     the string value to parse. Only the {@link #getMajor()} component is mandatory on parsing.
     */
    public Version(@NonNull final String value) throws InvalidFormatException
    {
        // Lombok's @NonNull makes a null value fail with NullPointerException before parsing
        // starts.
        if (!parseValue(value)) {
            throw new InvalidFormatException("version", value);
        }
    }

    protected boolean parseValue(String value)
    {
        // Only the last '-' splits off the tag, so "1.0-rc-1" gets the tag "1" and leaves "1.0-rc"
        // to parse.
        int tagIndex = value.lastIndexOf(TAG_SEPARATOR);
        if (tagIndex != -1) {
            this.tag = value.substring(tagIndex + 1);
            value = value.substring(0, tagIndex);
        }
        // split drops trailing empty strings. "." gives no components at all, and "1." gives just
        // ["1"], which is accepted.
        final String[] components = value.split(Pattern.quote(PART_SEPARATOR));
        if (components.length < 1 || components.length > 3) {
            // Invalid format.
            return false;
        }
        try {
            // Accepts values up to 4294967295. Values above Integer.MAX_VALUE keep their sign bit,
            // which is why compareTo compares unsigned. An empty component throws, so "" is
            // rejected.
            this.major = Integer.parseUnsignedInt(components[0]);
            if (components.length > 1) {
                this.minor = Integer.parseUnsignedInt(components[1]);
            }
            if (components.length > 2) {
                this.micro = Integer.parseUnsignedInt(components[2]);
            }
            componentCount = components.length;
        } catch (final NumberFormatException exception) {
            return false;
        }

        return true;
    }

    protected Version with(final int major, final int minor, final int micro)
    {
        // The tag is carried over, and the component count grows when needed so a nonzero minor or
        // micro part is printed.
        final int count = Math.max(componentCount, micro != 0 ? 3 : minor != 0 ? 2 : 1);
        return new Version(major, minor, micro, count, tag);
    }

    public Version incrementMajor()
    {
        return with(major + 1, 0, 0);
    }

    public Version incrementMinor()
    {
        return with(major, minor + 1, 0);
    }

    public Version incrementMicro()
    {
        return with(major, minor, micro + 1);
    }

    public Version tag(final String tag)
    {
        return new Version(major, minor, micro, componentCount, tag);
    }

    @Override
    public int hashCode()
    {
        // Example: 1.2.3 with no tag gives 1000 + 200 + 30 + 1 = 1231. Equal versions have equal
        // tags and so equal isRelease, which keeps this in line with equals.
        return major * 1_000 + minor * 100 + micro * 10 + (isRelease() ? 1 : 0);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof Version)) {
            return false;
        } else if (this == obj) {
            return true;
        } else {
            final Version version = (Version) obj;
            // componentCount is not compared, so "1" equals "1.0.0".
            return major == version.major && minor == version.minor && micro == version.micro && Objects.equals(tag,
                version.tag);
        }
    }

    @Override
    public int compareTo(@NonNull final Version version)
    {
        // Components are compared in order; at equal components, a release version is greater than a tagged one.
        int result = Integer.compareUnsigned(major, version.major);
        if (result == 0) {
            result = Integer.compareUnsigned(minor, version.minor);
        }
        if (result == 0) {
            result = Integer.compareUnsigned(micro, version.micro);
        }
        // Gives 1.0.0-SNAPSHOT < 1.0.0. Two versions with different non-release tags compare as 0.
        return result != 0 ? result : Boolean.compare(isRelease(), version.isRelease());
    }

    /**
     * Returns the string representation of the version without its tag.
     *
     * @see #toString()
     */
    public String toStringWithoutTag()
    {

        // Any count other than 1 or 2 prints all three components.
        if (componentCount == 1) {
            return Integer.toString(major);
        } else if (componentCount == 2) {
            return String.format("%d.%d", major, minor);
        } else {
            return String.format("%d.%d.%d", major, minor, micro);
        }
    }

    /**
     * Returns the string representation of the version. The string representation is not stored, but computed on each
     * call.
     *
     * @return the string representation of the version (for example: "1.0.0", "5.4.2" or "3.0.0-SNAPSHOT").
     */
    @Override
    public String toString()
    {
        return tag != null ? toStringWithoutTag() + TAG_SEPARATOR + tag : toStringWithoutTag();
    }
}
