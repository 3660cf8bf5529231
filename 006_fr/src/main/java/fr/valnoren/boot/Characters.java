package fr.valnoren.boot;

import lombok.experimental.UtilityClass;

/**
 * Helper class for character manipulation.
 * 
 * @checkstyle HideUtilityClassConstructor (10 lines)
 * @see Character
 */
@UtilityClass
public class Characters {

    /**
     * Returns whether an integer represents an ASCII digit.
     * 
     * @param self
     *            An integer.
     * @return <code>true</code> if the integer represents an ASCII digit, <code>false</code> otherwise.
     */
    public static boolean isAsciiDigit(final int self) {
        // 48..57 are the code points of '0'..'9', so digits from other scripts return false.
        return self >= 48 && self <= 57;
    }

    /**
     * Returns whether an integer represents an ASCII letter.
     * 
     * @param self
     *            An integer.
     * @return <code>true</code> if the integer represents an ASCII letter, <code>false</code> otherwise.
     */
    public static boolean isAsciiLetter(final int self) {
        // 97..122 covers 'a'..'z' and 65..90 covers 'A'..'Z'; accented letters fall outside both
        // ranges.
        return self >= 97 && self <= 122 || self >= 65 && self <= 90;
    }

}
