package fr.valnoren.boot.text;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/***
 * This class represents the replacement of a portion of text.
 *
 */
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class TextReplacement implements Comparable<TextReplacement> {

    /**
     * The offset of the start of the text portion to search for in a sequence of characters
     */
    private final long startOffset;

    /**
     * The offset following the last character of the text portion to search for in a sequence of characters
     */
    private final long endOffset;

    /**
     * The replacement value for the replaced text.
     */
    @NonNull
    private final CharSequence value;

    /**
     * Both offsets are taken from the location. The source is dropped, so the replacement applies
     * to whatever text is later passed to apply.
     */
    public TextReplacement (@NonNull TextLocation location, CharSequence value) {

        this (location.getStartPosition().getOffset(), location.getEndPosition().getOffset(), value);
    }

    /**
     * Return a string obtained from the specified string by applying a list of replacements.
     * The replacement offsets are relative to the specified text.
     *
     * @param text the text to apply replacements to
     * @param replacements the replacements to apply with offsets relative to the text.
     * @return a string obtained from the specified input text and a list of replacements.
     */
    public static String apply (CharSequence text, @NonNull Iterable<TextReplacement> replacements) {

        StringBuilder sb = new StringBuilder (text);

        // We need to change the offsets from the last to the first offset.
        // To do that, we sort the replacement list.
        List<TextReplacement> list = new ArrayList<> ();
        // The Iterable is copied into a list so it can be sorted. A null sort comparator means
        // natural order, that is compareTo.
        for (TextReplacement item : replacements) {
            list.add (item);
        }
        list.sort (null);

        // Replacements are applied from the highest start offset down, so a change in length never
        // shifts offsets that are still to be applied. For "abcdef" with (1,2)->"XYZ" and
        // (4,5)->"", the result is "abcdf", then "aXYZcdf". Applied in forward order, the second
        // replacement would hit "d" instead of "e".
        for (int i = list.size () - 1; i >= 0; i--) {

            TextReplacement replacement = list.get (i);
            // Offsets are cast to int and must satisfy 0 <= start <= end <= current length,
            // otherwise StringBuilder.replace throws. Overlapping replacements are not detected
            // here.
            sb.replace ((int)replacement.getStartOffset (), (int)replacement.getEndOffset (), replacement.getValue().toString());
        }

        return sb.toString ();
    }

    /**
     * Return a boolean indicating if the specified TextReplacement intersects with this TextReplacement.
     * Only offsets strictly inside the other replacement are considered.
     *
     * @param tr the other TextReplacement to check.
     * @return true if the start or end offset of this text replacement lies strictly inside the specified one.
     */
    public boolean intersects (@NonNull TextReplacement tr) {

        // The comparisons are strict and not symmetric. (2,4) intersects (0,10), but (0,10) does
        // not intersect (2,4), and identical or touching ranges never intersect.
        return startOffset > tr.getStartOffset() && startOffset < tr.getEndOffset()
                || endOffset > tr.getStartOffset() && endOffset < tr.getEndOffset();
    }

    /**
     * Compare this text replacement with the specified text replacement.
     * Replacements are ordered by ascending start offsets. In case these offsets are equal, they are ordered
     * by ascending end offsets.
     *
     * @param tr the other TextReplacement to compare with this text replacement.
     * @return a negative value if the text replacement has to be put before, 0 if the two replacements are equal or
     * a positive value if the text replacement has to be put after the this text replacement.
     */
    @Override
    public int compareTo (@NonNull TextReplacement tr) {

        // This is the same start-then-end ordering as TextLocation, which apply depends on when
        // processing in reverse.
        int result = Long.compare(startOffset, tr.getStartOffset());
        return result == 0 ? Long.compare(endOffset, tr.getEndOffset()) : result;
    }
}
