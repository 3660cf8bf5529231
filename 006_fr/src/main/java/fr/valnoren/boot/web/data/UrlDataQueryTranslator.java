package fr.valnoren.boot.web.data;

import fr.valnoren.boot.util.Maps;

import java.util.Map;

import lombok.NonNull;

/**
 * Translate a URL encoded query into a valid query.
 * <br/>
 * Example:
 * <ul>
 *   <li><b>Query to encode</b>: <code>find Person skip 3 take 6 order by Name where Age &gt; 20 AND Name startsWith-ci 'alice'</code></li>
 *   <li><b>Encoded data</b>: <code>find-Person-skip-3-take-6-order-by-Name-where-Age-greater-than-20-and-Name-starts-with-ci-~alice~</code></li>
 *   <li><b>Query to request</b>: <code>find-Person skip 3 take 6 order by Name where Age &gt; 20 and Name =~* 'alice'</code></li>
 * </ul>
 * <p><b>Note</b>: <code>startsWith-ci</code> means "Case Insensitive" (like <code>ILIKE</code>) but <code>startsWith</code> means "Case Sensitive" (like <code>LIKE</code>).</p>
 */
public class UrlDataQueryTranslator extends UrlBooleanExpressionTranslator {

    /**
     * "find" and "count" map to themselves, so "find-Person" keeps its dash. "-order" and
     * "-ascending" have no trailing dash so they also match at the end of the text.
     */
    public static final Map<String, String> ENCODED_KEYWORD_MAP = Maps.ofEntries(

            // Macro
            Maps.entry("find", "find"),
            Maps.entry("count", "count"),

            Maps.entry("-skip-", " skip "),
            Maps.entry("-take-", " take "),
            Maps.entry("-order", " order"),
            Maps.entry("-by-", " by "),
            Maps.entry("-ascending", " ascending"),
            Maps.entry("-descending", " descending"),
            Maps.entry("-where-", " where ")
    );

    @Override
    public String translate(@NonNull String s) {
        // The boolean expression is translated first. Then "-order-by-Name" becomes " order by
        // Name" whichever of "-order" and "-by-" is applied first.
        s = super.translate(s);
        s = replaceKeywords(s, ENCODED_KEYWORD_MAP);
        return s;
    }
}
