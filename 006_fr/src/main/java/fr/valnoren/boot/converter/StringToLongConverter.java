package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link Long}.
 */
public final class StringToLongConverter
        implements
            Converter<String, Long> {

    @Override
    public Long convert(String source) {
        // Null yields null; text that is not a number or is out of long range throws
        // NumberFormatException.
        return source != null ? Long.parseLong(source) : null;
    }

}
