package fr.valnoren.boot.text;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/***
 * This class represents the position of a text in a text source.
 * The position is represented by its offset in a text source, i.e. the number of characters
 * before that position. Optionally, the TextPosition can also be expressed by its line and column
 * number. If said line and column are not available, they have to be set to -1.
 *
 */
@EqualsAndHashCode
@AllArgsConstructor
public class TextPosition implements Comparable<TextPosition> {

    /**
     * The position of the start of an empty text, i.e. offset 0, line 1 and column 1.
     */
    public final static TextPosition EMPTY = new TextPosition(0, 1, 1);

    /**
     * The offset of this position in an input text.
     */
    @Getter
    private final long offset;

    /**
     * The line number of this position in an input text.
     */
    @Getter
    private final int lineNumber;

    /**
     * The column number of this position in an input text.
     */
    @Getter
    private final int columnNumber;

    /**
     * Create an instance with an unknown line and column numbers.
     *
     * @param offset the position offset
     */
    public TextPosition (long offset) {

        // -1 marks an unknown line and column. toString relies on this value to fall back to the
        // offset.
        this (offset, -1, -1);
    }

    @Override
    public int compareTo (@NonNull TextPosition o) {
        // Only the offset is compared. Two positions with the same offset but different lines
        // compare as 0, while equals returns false.
        return Long.compare(offset, o.getOffset());
    }

    /**
     * Return a string representing this position.
     *
     * @return a string representing this position.
     */
    @Override
    public String toString() {

        // Only lineNumber is tested against -1. For example, new TextPosition(12) prints "(offset:
        // 12)".
        return lineNumber != -1 ? String.format ("(line: %d, column: %d)", lineNumber, columnNumber)
                                : String.format ("(offset: %d)", offset);
    }
}
