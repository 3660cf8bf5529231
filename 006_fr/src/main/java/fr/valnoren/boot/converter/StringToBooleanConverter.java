package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link Boolean}.
 */
public final class StringToBooleanConverter
        implements
            Converter<String, Boolean> {

    @Override
    public Boolean convert(String source) {
        // Null yields null; "true" in any case gives true and any other text false.
        return source != null ? Boolean.parseBoolean(source) : null;
    }

}
