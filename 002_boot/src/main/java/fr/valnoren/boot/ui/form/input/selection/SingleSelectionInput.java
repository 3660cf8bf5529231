package fr.valnoren.boot.ui.form.input.selection;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The value of a single-selection input is one of its items
 *
 * @param <T> Item type
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class SingleSelectionInput<T> extends SelectionInput<T, T> {
    /*************************************************************
     * Constructors
     *************************************************************/

    protected SingleSelectionInput(String boundFieldPath) {
        super(boundFieldPath);
    }

    protected SingleSelectionInput(String id, String name) {
        super(id, name);
    }
}
