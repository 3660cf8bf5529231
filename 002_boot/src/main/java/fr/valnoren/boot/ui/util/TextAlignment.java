package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.style.StyleClassEnum;

/**
 * Position possible d'un texte dans son conteneur
 */
public enum TextAlignment implements StyleClassEnum {
    /**
     * Declaration order fixes ordinal() and values() order; reordering changes both.
     */
    LEFT, CENTER, RIGHT
}
