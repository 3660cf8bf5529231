package fr.valnoren.boot.ui.form.input;

import fr.valnoren.boot.ui.Input;

/**
 * This class represents a check box handling a boolean value.
 */
public class CheckBox extends Input<Boolean> {
    /**
     * Creates an unbound check box.
     *
     * @param id   The id used to bind the input to the component model and identify it on the client side.
     * @param name The component name.
     */
    public CheckBox(String id, String name) {
        super(id, name);
    }

    /**
     * Creates a check box bound to the given bound field.
     *
     * @param boundFieldPath The path to the bound field.
     */
    public CheckBox(String boundFieldPath) {
        super(boundFieldPath);
    }
}
