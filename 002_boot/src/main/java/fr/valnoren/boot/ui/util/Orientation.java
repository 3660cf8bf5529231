package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.style.StyleClassEnum;

/**
 * The different main orientations supported.
 */
public enum Orientation implements StyleClassEnum {
    /** Horizontal orientation. */
    HORIZONTAL,
    /** Vertical orientation. */
    VERTICAL
}
