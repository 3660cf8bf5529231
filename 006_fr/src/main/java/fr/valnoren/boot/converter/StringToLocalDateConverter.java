package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

import java.time.LocalDate;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link LocalDate}.
 */
public final class StringToLocalDateConverter
        implements
            Converter<String, LocalDate> {

    @Override
    public LocalDate convert(String source) {
        // Null yields null; the ISO form "2024-01-31" is expected, other text throws
        // DateTimeParseException.
        return source != null ? LocalDate.parse(source) : null;
    }

}
