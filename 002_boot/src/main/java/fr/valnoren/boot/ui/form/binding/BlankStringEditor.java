package fr.valnoren.boot.ui.form.binding;

import java.beans.PropertyEditorSupport;

/**
 * String editor turning a blank text into null.
 */
public class BlankStringEditor extends PropertyEditorSupport {
    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        setValue(text != null && !text.isBlank() ? text : null);
    }
}
