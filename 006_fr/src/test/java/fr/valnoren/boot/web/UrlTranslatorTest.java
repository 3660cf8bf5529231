/*
 * Checks that the URL filter syntax translates into the textual filter syntax, and that a
 * not-equals word is never read as equals.
 */
package fr.valnoren.boot.web;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.web.data.UrlBooleanExpressionTranslator;

import org.junit.jupiter.api.Test;

class UrlTranslatorTest {

    @Test
    void notEqualsIsNotTakenForEquals() {
        var translator = new UrlBooleanExpressionTranslator();

        // The -ci- word yields the case-insensitive form !=*, a ~x~ value becomes a quoted string,
        // and the number 3 stays unquoted.
        assertThat(translator.translate("a-not-equals-~x~-and-b-not-equals-ci-~y~-or-c-equals-3"))
                .isEqualTo("a != 'x' and b !=* 'y' or c = 3");
    }
}
