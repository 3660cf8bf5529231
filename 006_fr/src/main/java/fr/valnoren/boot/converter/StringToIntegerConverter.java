package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link Integer}.
 */
public final class StringToIntegerConverter
        implements
            Converter<String, Integer> {

    @Override
    public Integer convert(String source) {
        // Null yields null; text that is not a number or is out of int range throws
        // NumberFormatException.
        return source != null ? Integer.parseInt(source) : null;
    }

}
