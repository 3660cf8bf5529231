package fr.valnoren.boot.ui.form.input;

import fr.valnoren.boot.ui.Input;

/**
 * This class represents a button that stays pressed or released, handling a boolean value.
 */
public class ToggleButton extends Input<Boolean> {
    /**
     * Creates an unbound toggle button.
     *
     * @param id   The id used to bind the input to the component model and identify it on the client side.
     * @param name The component name.
     */
    public ToggleButton(String id, String name) {
        super(id, name);
    }

    /**
     * Creates a toggle button bound to the given bound field.
     *
     * @param boundFieldPath The path to the bound field.
     */
    public ToggleButton(String boundFieldPath) {
        super(boundFieldPath);
    }
}
