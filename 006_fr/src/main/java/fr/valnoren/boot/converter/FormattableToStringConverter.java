package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;
import fr.valnoren.boot.text.Formattable;

/**
 * Cette classe convertit un objet de type {@link Formattable} en un objet de
 * type {@link String}.
 */
public final class FormattableToStringConverter
        implements
            Converter<Formattable, String> {

    @Override
    public String convert(Formattable source) {
        // Null yields null without calling format(); otherwise the text is whatever format()
        // returns.
        return source != null ? source.format() : null;
    }

}
