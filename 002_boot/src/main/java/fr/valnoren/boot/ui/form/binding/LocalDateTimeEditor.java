/*
 * Converts LocalDateTime values to and from ISO date-time text for form binding, with empty text
 * meaning no value.
 */
package fr.valnoren.boot.ui.form.binding;

import java.beans.PropertyEditorSupport;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * LocalDateTime editor.
 */
public class LocalDateTimeEditor extends PropertyEditorSupport {
    @Override
    public String getAsText() {
        LocalDateTime value = (LocalDateTime) getValue();
        // Truncating drops fractional seconds, so 10:15:30.789 is shown as 10:15:30; a null value
        // yields null text.
        return value != null ? value.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_DATE_TIME) : null;
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // Text must be non-null; unparsable text throws DateTimeParseException.
        setValue(!text.isEmpty() ? LocalDateTime.parse(text, DateTimeFormatter.ISO_DATE_TIME) : null);
    }
}
