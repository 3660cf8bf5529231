package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link Float} en un objet de type
 * {@link Double}.
 */
public final class FloatToDoubleConverter
        implements
            Converter<Float, Double> {

    @Override
    public Double convert(Float source) {
        // Null stays null; widening float to double never changes the value.
        return source != null ? source.doubleValue() : null;
    }

}
