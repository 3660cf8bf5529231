/*
 * Converts LocalTime values to and from ISO time text for form binding, with empty text meaning no
 * value.
 */
package fr.valnoren.boot.ui.form.binding;

import java.beans.PropertyEditorSupport;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * LocalTime editor.
 */
public class LocalTimeEditor extends PropertyEditorSupport {
    @Override
    public String getAsText() {
        LocalTime value = (LocalTime) getValue();
        // Output keeps whole seconds only, so 08:05:59.999 becomes 08:05:59.
        return value != null ? value.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_TIME) : null;
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // Text must be non-null; parse errors propagate as DateTimeParseException.
        setValue(!text.isEmpty() ? LocalTime.parse(text, DateTimeFormatter.ISO_TIME) : null);
    }
}
