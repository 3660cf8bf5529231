package fr.valnoren.boot.ui.form.input;

/**
 * This class represents a switch which can be used to handle boolean values.
 */
public class Switch extends CheckBox {
    /**
     * This constructor creates a default switch with the given id and name.
     *
     * @param id   The id used to bind the input to the component model and identify it on the client side.
     * @param name The component name.
     */
    public Switch(String id, String name) {
        // Behaves exactly as a CheckBox; only the type differs.
        super(id, name);
    }

    /**
     * This constructor creates a default switch bound to the given bound field.
     *
     * @param boundFieldPath The path to the bound field.
     */
    public Switch(String boundFieldPath) {
        super(boundFieldPath);
    }
}
