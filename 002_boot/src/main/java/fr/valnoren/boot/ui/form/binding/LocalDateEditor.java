/*
 * Converts form text to and from LocalDate using the ISO date format, so null values display as
 * null and empty input binds to null.
 */
package fr.valnoren.boot.ui.form.binding;

import java.beans.PropertyEditorSupport;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * LocalDate editor.
 */
public class LocalDateEditor extends PropertyEditorSupport {
    @Override
    public String getAsText() {
        LocalDate value = (LocalDate) getValue();
        return value != null ? value.format(DateTimeFormatter.ISO_DATE) : null;
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // Only the empty string maps to null; text of spaces reaches LocalDate.parse and throws
        // DateTimeParseException.
        setValue(!text.isEmpty() ? LocalDate.parse(text, DateTimeFormatter.ISO_DATE) : null);
    }
}
