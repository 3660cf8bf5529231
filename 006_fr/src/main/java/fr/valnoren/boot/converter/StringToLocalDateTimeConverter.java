package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

import java.time.LocalDateTime;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link LocalDateTime}.
 */
public final class StringToLocalDateTimeConverter
        implements
            Converter<String, LocalDateTime> {

    @Override
    public LocalDateTime convert(String source) {
        // Null yields null; the ISO form "2024-01-31T13:45:30" is expected, other text
        // throws DateTimeParseException.
        return source != null ? LocalDateTime.parse(source) : null;
    }

}
