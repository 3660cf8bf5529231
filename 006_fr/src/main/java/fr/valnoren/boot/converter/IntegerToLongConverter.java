package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de type {@link Integer} en un objet de type
 * {@link Long}.
 */
public final class IntegerToLongConverter
        implements
            Converter<Integer, Long> {

    @Override
    public Long convert(Integer source) {
        // Null stays null; widening int to long never changes the value.
        return source != null ? source.longValue() : null;
    }

}
