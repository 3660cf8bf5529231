package fr.valnoren.boot.text;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.identity.Sourceable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/***
 * This class represents the location of a text in a text source.
 * It contains the range of offsets start..end which identify the text location
 * in the source and also its starting and ending positions in the text source.
 *
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class TextLocation implements Sourceable, Comparable<TextLocation> {

    /**
     * The default instance used when the text location of some object is unknown.
     */
    public final static TextLocation UNKNOWN =
            new TextLocation("<unknown>", TextPosition.EMPTY, TextPosition.EMPTY);

    /**
     * The source display length. When toString is used, the source is truncated to this size.
     */
    public final static int SOURCE_DISPLAY_LENGTH = 32;

    /**
     * The text source.
     */
    @NonNull
    private final CharSequence source;

    /**
     * The position of the first character in the text.
     */
    @NonNull
    private final TextPosition startPosition;

    /**
     * The position of the last character in the text.
     */
    @NonNull
    private final TextPosition endPosition;

    /**
     * Return the location source.
     *
     * @return the location source as a string.
     */
    @Override
    public String getSource() {

        // Any CharSequence source, such as a StringBuilder, is turned into a String at each call.
        return source.toString();
    }

    /**
     * Create an instance with start and end offsets.
     *
     * @param startOffset the offset of the start of the text portion
     * @param endOffset the offset following the last character of the text portion
     */
    public TextLocation (CharSequence source, long startOffset, long endOffset) {

        // Positions built from offsets alone get line and column -1, so toString prints them as
        // offsets.
        this(source, new TextPosition(startOffset), new TextPosition(endOffset));
    }

    /**
     * Return a boolean indicating if the specified location is contained in this location.
     *
     * @param location the location to check
     * @return true if the specified location is contained in this location.
     */
    public boolean contains(@NonNull TextLocation location) {
        // Both bounds are inclusive, so a location contains itself and any location sharing its
        // start and end offsets.
        return startPosition.getOffset() <= location.getStartPosition().getOffset()
                && endPosition.getOffset() >= location.getEndPosition().getOffset();
    }

    /**
     * Return a boolean indicating if the specified location intersects with this location.
     *
     * @param location the location to check
     * @return true if the specified location intersects with this location.
     */
    public boolean intersects (TextLocation location) {

        long so = startPosition.getOffset ();
        long eo = endPosition.getOffset ();
        long lso = location.getStartPosition().getOffset();
        long leo = location.getEndPosition().getOffset();

        // There are three cases: this start falls inside the other, this end falls inside it, or
        // this location encloses it. Bounds are inclusive, so (0, 5) and (5, 8) intersect even
        // though they only touch.
        return      so >= lso && so <= leo
                ||  eo >= lso && eo <= leo
                ||  so <= lso && eo >= leo;
    }

    /**
     * Return the location as a string containing its start and end offsets.
     *
     * @return the location as a string containing its start and end offsets.
     */
    public String toOffsetString () {

        return String.format ("(%s, %s)", startPosition.getOffset(), endPosition.getOffset());
    }

    /**
     * Locations are ordered by start offset, then end offset. The source is not compared, so
     * locations from different sources with equal offsets compare as 0 while equals returns false.
     */
    @Override
    public int compareTo (@NonNull TextLocation o) {

        int result = startPosition.compareTo (o.getStartPosition ());
        return result == 0 ? endPosition.compareTo (o.getEndPosition ()) : result;
    }

    /**
     * Return a string representing this instance.
     *
     * @return a string representing this instance.
     */
    @Override
    public String toString() {

        // The source is shortened to SOURCE_DISPLAY_LENGTH characters. Each position prints as
        // line and column, or as an offset when the line is unknown.
        return String.format ("%s [%s, %s]",
                Strings.truncateLeft (source.toString(), SOURCE_DISPLAY_LENGTH, true),
                startPosition, endPosition);
    }
}
