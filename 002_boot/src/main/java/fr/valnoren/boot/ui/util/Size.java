package fr.valnoren.boot.ui.util;

import lombok.experimental.UtilityClass;

/**
 * One-dimensional distance.
 *
 */
@UtilityClass
public class Size {

    /**
     * Converts an integer into a distance measured in pixels.
     *
     * @param self the value
     * @return the corresponding size in pixels
     */
    public static String pixels(int self) {
        // For example, 12 gives "12px"; negative values pass through unchanged.
        return self + "px";
    }
}
