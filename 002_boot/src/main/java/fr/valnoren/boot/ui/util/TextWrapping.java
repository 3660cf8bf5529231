package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.style.StyleClassEnum;

/**
 * Enumeration of the text wrapping strategies.
 */
public enum TextWrapping implements StyleClassEnum {
    /** The text is not wrapped. */
    NO_WRAP,
    /** The text is wrapped at the word separators. */
    BREAK_WORD_WRAP,
    /** The text is wrapped anywhere. */
    BREAK_ALL_WRAP
}
