package fr.valnoren.boot.ui.style;

import lombok.experimental.UtilityClass;

/**
 * Some standard style classes.
 */
@UtilityClass
public class StandardStyles {

    /**
     * Basic table.
     */
    public static final String TABLE = "table table-bordered table-striped my-3";
}
