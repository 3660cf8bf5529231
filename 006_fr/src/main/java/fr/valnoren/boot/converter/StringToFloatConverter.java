package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link Float}.
 */
public final class StringToFloatConverter
        implements
            Converter<String, Float> {

    @Override
    public Float convert(String source) {
        // Null yields null; text that is not a number makes Float.parseFloat throw
        // NumberFormatException.
        return source != null ? Float.parseFloat(source) : null;
    }

}
