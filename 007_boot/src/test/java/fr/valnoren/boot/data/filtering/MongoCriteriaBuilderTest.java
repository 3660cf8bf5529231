/*
 * Parses filters and renders MongoCriteriaBuilder's criteria as extended JSON. String operands of
 * pattern operators are quoted with \Q and \E so characters such as a dot match literally.
 * Ignore-case = and != anchor with ^ and $, =~ anchors only the start, ~= only the end and ~
 * neither, with option i added for starred forms.
 */
package fr.valnoren.boot.data.filtering;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;

import org.junit.jupiter.api.Test;

class MongoCriteriaBuilderTest {

    private static String json(String filter) {
        return BooleanExpression.parse(filter).accept(new MongoCriteriaBuilder()).getCriteriaObject().toJson();
    }

    @Test
    void buildsCriteriaFromParsedFilter() {
        // The parenthesised and joins the outer and into one $and of three entries instead of a
        // nested group.
        assertThat(json("a = 1 and (b ~* 'x.' and c != 2)")).isEqualTo(
            "{\"$and\": [{\"a\": 1}, {\"b\": {\"$regularExpression\": {\"pattern\": \"\\\\Qx.\\\\E\", \"options\": \"i\"}}}, {\"c\": {\"$ne\": 2}}]}");
    }

    @Test
    void anchorsPatternOperatorsAndKeepsMixedGroups() {
        assertThat(json("a =* 'x'")).contains("\"pattern\": \"^\\\\Qx\\\\E$\", \"options\": \"i\"");
        assertThat(json("a !=* 'x'")).startsWith("{\"a\": {\"$not\": {\"$regularExpression\": {\"pattern\": \"^\\\\Qx\\\\E$\"");
        assertThat(json("a =~ 'x' or a ~= 'y'")).contains("\"$or\"", "\"^\\\\Qx\\\\E\"", "\"\\\\Qy\\\\E$\"");
        // Under or, a parenthesised and stays a nested $and rather than being merged.
        assertThat(json("a < 1 or (b > 2 and c <= 3)")).contains("{\"$or\": [{\"a\": {\"$lt\": 1}}, {\"$and\": [");
    }
}
