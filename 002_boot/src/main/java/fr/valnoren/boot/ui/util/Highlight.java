package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.style.StyleClassEnum;

/**
 * The colors that highlights an element.
 */
public enum Highlight implements StyleClassEnum {
    /** The main color of the brand identity. */
    PRIMARY,
    /** A secondary highlighting color. */
    SECONDARY,
    /** Indicates success. */
    SUCCESS,
    /** Indicates danger. */
    DANGER,
    /** Indicates a warning. */
    WARNING,
    /** Indicates information. */
    INFO,
    /** A light color. */
    LIGHT,
    /** A dark color. */
    DARK;

    @Override
    public String className() {
        // This replaces the default "primary" with "bg-primary". It uses name() rather than
        // toString().
        return "bg-" + name().toLowerCase();
    }
}
