package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.web.data.UrlDataQueryTranslator;
import fr.valnoren.boot.web.data.UrlTextTranslator;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link DataQuery}.
 * <p>
 * Tout objet de type {@link String} est susceptible d'être une URL translatable
 * ({@link UrlDataQueryTranslator}), ce convertisseur tente de la transcrire
 * avant de l'analyser.
 * 
 * @see fr.valnoren.boot.web.data.UrlDataQueryTranslator
 */
public final class StringToDataQueryConverter
        implements
            Converter<String, DataQuery<?>> {

    /**
     * Cette propriété tient une instance de code translateur URL->DataQuery
     */
    private final UrlTextTranslator translator = new UrlDataQueryTranslator();

    @Override
    public DataQuery<?> convert(String source) {
        // Null yields null. Text recognised as URL form is translated before DataQuery.parse. Any
        // other text is parsed as given, so both notations are accepted.
        return source != null ? DataQuery.parse(this.translator.isTranslatorCandidate(source) ? this.translator.translate(source) : source) : null;
    }

}
