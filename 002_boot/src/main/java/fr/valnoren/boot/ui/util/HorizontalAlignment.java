package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.style.StyleClassEnum;

/**
 * The different horizontal alignments supported.
 */
public enum HorizontalAlignment implements StyleClassEnum {
    /** Left alignment. */
    LEFT,
    /** Center alignment. */
    CENTER,
    /** Right alignment. */
    RIGHT
}
