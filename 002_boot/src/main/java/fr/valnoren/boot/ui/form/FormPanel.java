/*
 * Describes a form panel: its name, the id of the object it binds, the field paths it binds, a
 * submit command and a content panel built on demand. The shorter constructors chain into the full
 * one and fill in defaults.
 */
package fr.valnoren.boot.ui.form;

import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.Form;
import fr.valnoren.boot.ui.Panel;
import fr.valnoren.boot.ui.panel.CardPanel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class FormPanel extends Panel implements Form, Nameable {

    private String name;
    private String boundObjectId;
    private final List<String> boundFieldPaths;
    private boolean ignoreClientValidation;
    private Command submitCommand;
    private Panel contentPanel;

    // Created on first access, named after the form
    public Panel getContentPanel() {
        if(contentPanel == null) {
            // The panel is built only once, so renaming the form after the first call does not
            // rename an existing panel.
            contentPanel = new CardPanel(name);
        }
        return contentPanel;
    }

    /**
     * Lombok throws NullPointerException for a null boundObjectId. List.of copies the varargs into
     * an unmodifiable list and also rejects a null array or a null element.
     */
    public FormPanel(final String name, final @NonNull String boundObjectId, final String ... boundFieldPaths) {
        this.name = name;
        this.boundObjectId = boundObjectId;
        this.boundFieldPaths = List.of(boundFieldPaths);
    }

    public FormPanel(final String name) {
        // Binds to "editionModel" with an empty list of field paths.
        this(name, "editionModel");
    }

    public FormPanel() {
        this(null);
    }

}
