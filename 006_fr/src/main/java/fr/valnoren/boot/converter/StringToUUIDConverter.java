package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

import java.util.UUID;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link UUID}.
 */
public final class StringToUUIDConverter
        implements
            Converter<String, UUID> {

    @Override
    public UUID convert(String source) {
        // Null yields null; text that is not a hyphenated UUID throws
        // IllegalArgumentException.
        return source != null ? UUID.fromString(source) : null;
    }

}
