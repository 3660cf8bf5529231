package fr.valnoren.boot.ui.style;

import fr.valnoren.boot.util.Resources;

/**
 * An enumeration that contains style classes.
 * <p>
 * For example:
 * <pre>
 * public enum Direction implements StyleClassEnum {
 *   FORWARD, BACKWARD;
 * }
 * </pre>
 * <p>
 * Thanks to the method {@link #className() className}, the corresponding style will be derived from
 * {@code "forward"} or {@code "backward"}.
 */
public interface StyleClassEnum {
    /**
     * The style class of the enumerated value.
     * <p>
     * By default, the style class is the lowercase name of the value, converted to an identifier with
     * {@link Resources#toId(String)}.
     * If needed, the default class name can be overridden in a enumerated value.
     *
     * @return the style class of the enumerated value
     */
    default String className() {
        // This uses toString rather than name, so a value that overrides toString changes its
        // class. Lowercasing uses the default locale before toId is applied.
        return Resources.toId(toString().toLowerCase());
    }
}
