package fr.valnoren.boot.identity;

import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Streams;
import fr.valnoren.boot.util.ValueType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Composite ID implementation.
 * <p>
 * Composite ID is a succession of character strings delimited by the {@link CompositeId#COMPONENT_SEPARATOR} character.
 * Each character string must be unique within the collection of objects represented by a composite ID.
 * <p>
 * {@link CompositeId#COMPONENT_SEPARATOR} is escaped with {@link CompositeId#SEPARATOR_ESCAPE} when occurring within
 * strings.
 * <p>
 * Composite IDs are intended to be used as technical IDs.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public final class CompositeId implements ValueType {

    private static final long serialVersionUID = 3795245675683210171L;

    /**
     * Component separator character.
     */
    public static final String COMPONENT_SEPARATOR = ":";
    /**
     * Separator escape character.
     */
    public static final String SEPARATOR_ESCAPE = "\\";

    private static final String ESCAPED_COMPONENT_SEPARATOR = SEPARATOR_ESCAPE + COMPONENT_SEPARATOR;
    private static final String ESCAPED_SEPARATOR_ESCAPE = SEPARATOR_ESCAPE + SEPARATOR_ESCAPE;

    /**
     * Equality and hash use only the text form. The lazily filled list is excluded, so caching
     * never changes equality.
     */
    @EqualsAndHashCode.Include
    private final String value;
    private List<String> splittedValue;

    public List<String> getSplittedValue() {
        return split();
    }

    /**
     * Splits on separators that are not part of an escape sequence. Trailing empty elements are
     * dropped, as String.split does.
     */
    private static List<String> splitEscaped(final String string) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        int i = 0;
        while (i < string.length()) {
            if (string.startsWith(SEPARATOR_ESCAPE, i)) {
                i += SEPARATOR_ESCAPE.length() + 1;
            } else if (string.startsWith(COMPONENT_SEPARATOR, i)) {
                parts.add(string.substring(start, i));
                i += COMPONENT_SEPARATOR.length();
                start = i;
            } else {
                i++;
            }
        }
        parts.add(string.substring(Math.min(start, string.length())));
        while (parts.size() > 1 && parts.get(parts.size() - 1).isEmpty()) {
            parts.remove(parts.size() - 1);
        }
        return parts;
    }

    /**
     * Backslashes must be doubled before ":" is escaped, otherwise the added escape would be
     * doubled too. For example, "a:b" becomes "a\:b" and "a\b" becomes "a\\b".
     */
    private static String escapeString(final String string) {
        return string.replace(SEPARATOR_ESCAPE, ESCAPED_SEPARATOR_ESCAPE)
                .replace(COMPONENT_SEPARATOR, ESCAPED_COMPONENT_SEPARATOR);
    }

    /**
     * The steps run in reverse of escapeString, separator first and then the escape character.
     */
    private static String unescapeString(final String string) {
        return string.replace(ESCAPED_COMPONENT_SEPARATOR, COMPONENT_SEPARATOR)
                .replace(ESCAPED_SEPARATOR_ESCAPE, SEPARATOR_ESCAPE);
    }

    /**
     * Constructor.
     *
     * @param value Text representation of the composite ID.
     */
    public CompositeId(@NonNull final String value) {
        // Only empty text and a leading separator are rejected. String.split drops trailing empty
        // elements, so "a:" splits to just "a".
        if (value.isEmpty() || value.startsWith(COMPONENT_SEPARATOR)) {
            throw new IllegalArgumentException("Invalid empty value for composite ID.");
        }
        this.value = value;
    }

    /**
     * Constructor from a list of elements.
     *
     * @param ids List of elements embedded by the composite ID.
     */
    public CompositeId(final String... ids) {
        this(Lists.of(ids));
    }

    /**
     * Constructor from a list of elements.
     *
     * @param ids List of elements embedded by the composite ID.
     */
    public CompositeId(@NonNull final List<String> ids) {
        // An empty list, or one whose first element is empty, joins to a rejected value.
        this(Streams.of(ids).map(CompositeId::escapeString).collect(Collectors.joining(COMPONENT_SEPARATOR)));
        // The caller's list reference itself becomes the cached split, so later changes to it show
        // through split().
        splittedValue = ids;
    }

    /**
     * Checks whether the composite ID starts with a list of elements.
     *
     * @param ids List of elements to be checked.
     * @return {@code true} if the composite ID starts with that list of elements.
     */
    public boolean startsWith(final String... ids) {
        // Elements are compared after unescaping. With no ids the result is always true.
        final List<String> splittedValue = split();

        if (splittedValue.size() < ids.length) {
            return false;
        }

        for (int i = 0; i < ids.length; i++) {
            if (!splittedValue.get(i).equals(ids[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks whether the composite ID ends with a list of elements.
     *
     * @param ids List of elements to be checked.
     * @return {@code true} if the composite ID ends with that list of elements.
     */
    public boolean endsWith(final String... ids) {
        final List<String> splittedValue = split();

        if (splittedValue.size() < ids.length) {
            return false;
        }

        // Both lists are compared from their last element backwards. For example, [a,b,c] ends
        // with (b,c).
        final int splittedValueOffset = splittedValue.size() - 1;
        final int idsOffset = ids.length - 1;
        for (int i = 0; i < ids.length; i++) {
            if (!splittedValue.get(splittedValueOffset - i).equals(ids[idsOffset - i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Splits composite id elements.
     *
     * @return List of elements embedded by the composite ID.
     */
    public List<String> split() {
        // The split is computed on first use without synchronization. Concurrent first calls may
        // each build a list.
        if (splittedValue == null) {
            splittedValue = splitEscaped(value).stream().map(CompositeId::unescapeString)
                    .collect(Collectors.toList());
        }

        return splittedValue;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Gets a simple hash for future identification of that ID.
     * <p>
     * The hash is generated from a MD5 algorithm.
     *
     * @return Simple hash.
     */
    public String hash() {
        // This gives a name-based (MD5, version 3) UUID. US-ASCII turns non-ASCII characters into
        // '?', so values differing only there hash the same.
        return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.US_ASCII)).toString();
    }

}
