package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link Double}.
 */
public final class StringToDoubleConverter
        implements
            Converter<String, Double> {

    @Override
    public Double convert(String source) {
        // Null yields null; text that is not a number makes Double.parseDouble throw
        // NumberFormatException.
        return source != null ? Double.parseDouble(source) : null;
    }

}
