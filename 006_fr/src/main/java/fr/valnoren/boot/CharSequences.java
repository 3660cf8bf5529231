package fr.valnoren.boot;

import fr.valnoren.boot.text.TextLocation;
import fr.valnoren.boot.text.TextPosition;

import java.util.Optional;
import java.util.stream.IntStream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helper class for {@link CharSequence}.
 * 
 * @checkstyle HideUtilityClassConstructor (10 lines)
 */
@UtilityClass
public class CharSequences {

    /**
     * Returns whether the regions of two character sequences match.
     * 
     * @param self
     *            A character sequence.
     * @param selfStartIndex
     *            A start index in <code>self</code>.
     * @param cs
     *            A character sequence.
     * @param csStartIndex
     *            A start index in <code>cs</code>.
     * @param length
     *            A region length.
     * @return <code>true</code> if regions match, <code>false</code> otherwise.
     */
    public static boolean regionMatches(@NonNull final CharSequence self, final int selfStartIndex,
            final CharSequence cs, final int csStartIndex, final int length) {
        // Both sequences are walked in step for length characters. A region that starts before
        // or runs past the end of either sequence does not match, as with String.regionMatches.
        final int selfLength = self.length();
        final int csLength = cs.length();
        if (selfStartIndex < 0 || csStartIndex < 0 || selfStartIndex > selfLength - length
                || csStartIndex > csLength - length) {
            return false;
        }
        int i = selfStartIndex;
        int j = csStartIndex;
        int count = 0;
        while (i < selfLength && j < csLength && count < length) {
            // Characters are compared as UTF-16 code units with no case folding, and the first
            // difference returns false at once.
            if (self.charAt(i) != cs.charAt(j)) {
                return false;
            }
            ++i;
            ++j;
            ++count;
        }
        return true;
    }

    /**
     * Variant of {@link String#indexOf(int, int)} for {@link CharSequence} objects.
     * 
     * @param self
     *            The character sequence in which to search.
     * @param ch
     *            The character to search.
     * @param startIndex
     *            The start index.
     * @return The index of the character in the character sequence, or -1 if not found.
     */
    public static int indexOf(@NonNull final CharSequence self, final int ch, final int startIndex) {
        // String, StringBuilder and StringBuffer are searched directly; any other CharSequence is
        // first copied with toString().
        if (self instanceof String) {
            return ((String) self).indexOf(ch, startIndex);
        } else if (self instanceof StringBuilder) {
            return ((StringBuilder) self).indexOf(Character.toString(ch), startIndex);
        } else if (self instanceof StringBuffer) {
            return ((StringBuffer) self).indexOf(Character.toString(ch), startIndex);
        } else {
            return self.toString().indexOf(ch, startIndex);
        }
    }

    /**
     * Returns the first location of any of the specified characters.
     * 
     * @param self
     *            The character sequence in which to search.
     * @param characters
     *            An array of characters to search.
     * @param startIndex
     *            The start index.
     * @return The lowest index of any of the characters, or -1 if none is found.
     */
    public static int indexOf(@NonNull final CharSequence self, final int[] characters, final int startIndex) {
        // Each character is searched on its own from startIndex and the smallest hit wins; an
        // empty array gives -1. Example: searching {'b', 'a'} in "cab" from 0 finds 2 and 1, so
        // the result is 1.
        return IntStream.of(characters).map((final int c) -> CharSequences.indexOf(self, c, startIndex)).filter((final
        int r) -> r != -1)
                .min().orElse(-1);
    }

    /**
     * Variant of {@link String#indexOf(String, int)} for {@link CharSequence} objects.
     * 
     * @param self
     *            The character sequence in which to search.
     * @param cs
     *            The character sequence to search.
     * @param startIndex
     *            The start index.
     * @return The index of the character sequence in the character sequence, or -1 if not found.
     */
    public static int indexOf(@NonNull final CharSequence self, final CharSequence cs, final int startIndex) {
        // cs is turned into a String because the JDK search methods only accept String.
        if (self instanceof String) {
            return ((String) self).indexOf(cs.toString(), startIndex);
        } else if (self instanceof StringBuilder) {
            return ((StringBuilder) self).indexOf(cs.toString(), startIndex);
        } else if (self instanceof StringBuffer) {
            return ((StringBuffer) self).indexOf(cs.toString(), startIndex);
        } else {
            return self.toString().indexOf(cs.toString(), startIndex);
        }
    }

    /**
     * Variant of {@link String#lastIndexOf(String, int)} for {@link CharSequence} objects.
     * 
     * @param self
     *            The character sequence in which to search.
     * @param cs
     *            The character sequence to search.
     * @param startIndex
     *            The start index.
     * @return The index of the character sequence in the character sequence, or -1 if not found.
     */
    public static int lastIndexOf(@NonNull final CharSequence self, final CharSequence cs, final int startIndex) {
        // startIndex is the highest index at which a match may begin, as with String.lastIndexOf.
        if (self instanceof String) {
            return ((String) self).lastIndexOf(cs.toString(), startIndex);
        } else if (self instanceof StringBuilder) {
            return ((StringBuilder) self).lastIndexOf(cs.toString(), startIndex);
        } else if (self instanceof StringBuffer) {
            return ((StringBuffer) self).lastIndexOf(cs.toString(), startIndex);
        } else {
            return self.toString().lastIndexOf(cs.toString(), startIndex);
        }
    }

    /**
     * Find the location between two tags.
     * 
     * @param self
     *            The character sequence in which to search.
     * @param startDelimiter
     *            The start delimiter.
     * @param endDelimiter
     *            The end delimiter.
     * @param startIndex
     *            The start index.
     * @return The location between the tags if found, <code>Optional.empty()</code> otherwise.
     */
    public static Optional<TextLocation> find(@NonNull final CharSequence self, @NonNull final CharSequence startDelimiter,
            @NonNull final CharSequence endDelimiter, final int startIndex) {
        int i = CharSequences.indexOf(self, startDelimiter, startIndex);
        if (i == -1) {
            return Optional.empty();
        }
        // The end delimiter is searched only after the start delimiter, so the two cannot overlap.
        // Example: in "a[bc]d", "[" is at 1, so i becomes 2, "]" is found at 4, and the location
        // 2..4 covers "bc".
        i += startDelimiter.length();
        final int j = CharSequences.indexOf(self, endDelimiter, i);
        if (j == -1) {
            return Optional.empty();
        }
        // The location excludes both delimiters: its start is the first character after the start
        // delimiter, and its end is the index of the end delimiter, exclusive.
        return Optional.of(new TextLocation(self, new TextPosition(i), new TextPosition(j)));
    }

    /**
     * Returns the text between two tags.
     * 
     * @param self
     *            The character sequence in which to search.
     * @param startDelimiter
     *            The start delimiter.
     * @param endDelimiter
     *            The end delimiter.
     * @param startIndex
     *            The start index.
     * @return The text between the tags if found, <code>Optional.empty()</code> otherwise.
     */
    public static Optional<CharSequence> extract(@NonNull final CharSequence self, @NonNull final CharSequence startDelimiter,
            @NonNull final CharSequence endDelimiter, final int startIndex) {
        int i = CharSequences.indexOf(self, startDelimiter, startIndex);
        if (i == -1) {
            return Optional.empty();
        }
        // This is the same search as find, but it returns the text instead of its location.
        i += startDelimiter.length();
        final int j = CharSequences.indexOf(self, endDelimiter, i);
        if (j == -1) {
            return Optional.empty();
        }
        return Optional.of(self.subSequence(i, j));
    }

    /**
     * Returns the text of a location.
     * 
     * @param self
     *            The character sequence from which to extract.
     * @param location
     *            A location.
     * @return The text of the location.
     */
    public static CharSequence extract(@NonNull final CharSequence self, @NonNull final TextLocation location) {
        // Offsets are cast to int; subSequence throws IndexOutOfBoundsException if they fall
        // outside self.
        return self.subSequence((int) location.getStartPosition().getOffset(), (int) location.getEndPosition().getOffset());
    }

    /**
     * Variant of {@link StringBuilder#replace(int, int, String)} for {@link CharSequence} objects.
     * 
     * @param self
     *            A character sequence.
     * @param location
     *            The text location to replace.
     * @param replacement
     *            The replacement character sequence.
     * @return The result of replacement, as a string builder.
     */
    public static CharSequence replace(@NonNull final CharSequence self, @NonNull final TextLocation location,
            @NonNull final CharSequence replacement) {
        // self is copied into a new StringBuilder, so the input is never modified. The end offset
        // is exclusive, and an end past the length is clamped by StringBuilder.replace.
        return new StringBuilder(self).replace((int) location.getStartPosition().getOffset(), (int) location.getEndPosition()
                .getOffset(), replacement.toString());
    }

}
