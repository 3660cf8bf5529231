package fr.valnoren.boot.web.data;

import fr.valnoren.boot.util.Maps;

import java.util.Map;

import lombok.NonNull;

/**
 * Translate a URL encoded text into a boolean expression text.
 * <br/>
 * Example:
 * <ul>
 *   <li><b>Expression to encode</b>: <code>Age &gt; 20 AND Name startsWith-ci 'alice'</code></li>
 *   <li><b>Encoded data</b>: <code>Age-greater-than-20-and-Name-starts-with-ci-~alice~</code></li>
 *   <li><b>Expression to query</b>: <code>Age &gt; 20 and Name =~* 'alice'</code></li>
 * </ul>
 */
public class UrlBooleanExpressionTranslator implements UrlTextTranslator {

    /**
     * A tilde around a value becomes a quote. Followed by an underscore it becomes ')' instead, so
     * a value just before a closing parenthesis takes two tildes: "~alice~~_" gives "'alice')".
     */
    private static final char ENCODED_VALUE_DELIMITER_CHAR = '~';
    /**
     * An underscore followed by a tilde becomes '('. Any other underscore is copied as it is.
     */
    private static final char ENCODED_PARENTHESIS_CHAR = '_';

    public static final Map<String, String> ENCODED_COMPARISON_OPERATOR_MAP = Maps.ofEntries(
            Maps.entry("-not-equals-ci-", " !=* "),
            Maps.entry("-not-equals-", " != "),
            Maps.entry("-equals-ci-", " =* "),
            Maps.entry("-equals-", " = "),
            Maps.entry("-less-than-", " < "),
            Maps.entry("-less-or-equal-", " <= "),
            Maps.entry("-greater-than-", " > "),
            Maps.entry("-greater-or-equal-", " >= "),
            Maps.entry("-starts-with-ci-", " =~* "),
            Maps.entry("-starts-with-", " =~ "),
            Maps.entry("-ends-with-ci-", " ~=* "),
            Maps.entry("-ends-with-", " ~= "),
            Maps.entry("-contains-ci-", " ~* "),
            Maps.entry("-contains-", " ~ ")
    );

    public static final Map<String, String> ENCODED_LOGICAL_OPERATOR_MAP = Maps.ofEntries(
            Maps.entry("-and-", " and "),
            Maps.entry("-or-", " or ")
    );

    @Override
    public boolean isTranslatorCandidate(@NonNull String s) {
        // The text is a candidate only when its first '-' is at index 1 to 9: "find-Person" (index
        // 4) qualifies, while "-x" and "Person" do not.
        final int index = s.indexOf('-');
        return index > 0 && index < 10; /*= probably at first place */
    }

    @Override
    public String translate(@NonNull String s) {

        s = replaceDelimiters(s);
        s = replaceKeywords(s, ENCODED_COMPARISON_OPERATOR_MAP);
        // This must run after the comparison operators: "-or-" also occurs inside
        // "-greater-or-equal-" and would otherwise split it.
        s = replaceKeywords(s, ENCODED_LOGICAL_OPERATOR_MAP);
        return s;
    }

    /**
     * Translate the delimiters and parenthesis.
     *
     * @param text The encoded expression text
     * @return The decoded expression text
     */
    protected String replaceDelimiters(final String text) {

        // The output is never longer than the input, because each pair "~_" or "_~" becomes one
        // character.
        final StringBuilder b = new StringBuilder(text.length());
        for (int i = 0, length = text.length(); i < length; i++) {
            final char c = text.charAt(i);
            if (c == ENCODED_VALUE_DELIMITER_CHAR) {
                // A tilde at the very end has no next character and becomes a quote.
                if (i + 1 < length && text.charAt(i + 1) == ENCODED_PARENTHESIS_CHAR) {
                    b.append(')');
                    // Skips the underscore that was consumed into ')'.
                    ++i;
                } else {
                    b.append('\'');
                }
            } else if (c == ENCODED_PARENTHESIS_CHAR && (i + 1 < length && text.charAt(i + 1) == ENCODED_VALUE_DELIMITER_CHAR)) {
                b.append('(');
                ++i;
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Translate the text operators into the target database keyword operators.
     *
     * @param text        The encoded query text
     * @param operatorMap The operator map
     * @return query text with translate operators
     */
    protected String replaceKeywords(final String text, final Map<String, String> operatorMap) {
        // The keys are applied one after another in key-set order, and each replaces every
        // occurrence. Some keys contain others (e.g. "-equals-" inside "-not-equals-ci-"), so a
        // map must list the longer key first. An empty map returns the text unchanged.
        return operatorMap.keySet().stream().reduce(
                text,
                /*accumulator=*/ (intermediateText, operator) -> intermediateText.replace(operator, operatorMap.get(operator))
        );
    }
}
