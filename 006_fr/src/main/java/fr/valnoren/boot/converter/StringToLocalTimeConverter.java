package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

import java.time.LocalTime;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link LocalTime}.
 */
public final class StringToLocalTimeConverter
        implements
            Converter<String, LocalTime> {

    @Override
    public LocalTime convert(String source) {
        // Null yields null; the ISO form "13:45" or "13:45:30" is expected, other text
        // throws DateTimeParseException.
        return source != null ? LocalTime.parse(source) : null;
    }

}
