package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link Integer} en un objet de type
 * {@link Double}.
 */
public final class IntegerToDoubleConverter
        implements
            Converter<Integer, Double> {

    @Override
    public Double convert(Integer source) {
        // Null stays null; every int value is exactly representable as a double.
        return source != null ? source.doubleValue() : null;
    }

}
