package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.style.StyleClassEnum;

/**
 * The directions of a drop menu.
 */
public enum Direction implements StyleClassEnum {
    /** The drop menu open upward. */
    UP,
    /** The drop menu opens on the right. */
    RIGHT,
    /** The drop menu open downward. */
    DOWN,
    /** The drop menu open on the left. */
    LEFT;

    @Override
    public String className() {
        // RIGHT and LEFT map to the logical end and start names, so RIGHT gives "dropend" and UP
        // gives "dropup".
        String s = switch (this) {
            case RIGHT -> "end";
            case LEFT -> "start";
            default -> this.name().toLowerCase();
        };
        return "drop" + s;
    }
}
