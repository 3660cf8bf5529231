package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.style.StyleClassEnum;

/**
 * The different vertical aligments supported.
 */
public enum VerticalAlignment implements StyleClassEnum {
    /** Top alignment. */
    TOP,
    /** Center alignment. */
    CENTER,
    /** Bottom alignment. */
    BOTTOM
}
