package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;

/**
 * Cette classe convertit un objet de n'importe quel type en un objet de type
 * {@link String}.
 */
public class ObjectToStringConverter
        implements
            Converter<Object, String> {

    @Override
    public String convert(Object source) {
        // Null yields null, not the text "null" that String.valueOf would give.
        return source != null ? source.toString() : null;
    }

}
