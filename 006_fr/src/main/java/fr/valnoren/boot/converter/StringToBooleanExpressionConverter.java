package fr.valnoren.boot.converter;

import fr.valnoren.boot.convert.Converter;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.web.data.UrlBooleanExpressionTranslator;
import fr.valnoren.boot.web.data.UrlTextTranslator;

/**
 * Cette classe convertit un objet de type {@link String} en un objet de type
 * {@link BooleanExpression}.
 * <p>
 * Tout objet de type {@link String} est susceptible d'être une URL translatable
 * ({@link UrlBooleanExpressionTranslator}), ce convertisseur tente de la
 * transcrire avant de l'analyser.
 * 
 * @see fr.valnoren.boot.web.data.UrlBooleanExpressionTranslator
 */
public final class StringToBooleanExpressionConverter
        implements
            Converter<String, BooleanExpression> {

    /**
     * Cette propriété tient une instance de code translateur URL->Expression
     */
    private final UrlTextTranslator translator = new UrlBooleanExpressionTranslator();

    @Override
    public BooleanExpression convert(String source) {
        // Null yields null. Text the translator recognises as URL form is translated before
        // parsing. Any other text goes straight to BooleanExpression.parse, so one converter
        // accepts both notations.
        return source != null ? BooleanExpression.parse(this.translator.isTranslatorCandidate(source) ? this.translator.translate(source) : source) : null;
    }

}
