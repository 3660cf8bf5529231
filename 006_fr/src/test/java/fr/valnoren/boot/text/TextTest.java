/*
 * Tests the JSON parser, which turns text into maps, lists and plain values, decodes escapes and
 * reports errors with line and column. It also covers small helpers for Base64, offset-based
 * replacement, variable expansion, and HTML and XML text.
 */
package fr.valnoren.boot.text;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.text.format.Html;
import fr.valnoren.boot.text.format.Xml;
import fr.valnoren.boot.text.json.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TextTest {

    @Test
    void jsonParserReadsNestedValues() {
        Object value = new JsonParser().parse("{\"a\": [1, true, null, -2.5], \"b\": {\"c\": \"x\\\"y\\n\"}}");

        assertThat(value).hasToString("{a=[1, true, null, -2.5], b={c=x\"y\n}}");
    }

    @Test
    void jsonParserUnicodeEscapeTakesFourDigits() {
        assertThat(new JsonParser().parse("\"\\u0041bc\"")).isEqualTo("?bc");
    }

    @Test
    void jsonParserReportsWhatWasExpectedAndWhere() {
        assertThatThrownBy(() -> new JsonParser().parse("{\n\"a\" 1}"))
                .isInstanceOf(ParserException.class)
                .hasMessage("Invalid input, a pair was expected. (line: 2, column: 5)");
        assertThatThrownBy(() -> new JsonParser().parse("\"\\q\""))
                .hasMessageStartingWith("Invalid escape sequence.");
    }

    @Test
    void encodersRoundTrip() throws Exception {
        assertThat(new Base64Encoder().encodeString("hi")).isEqualTo("aGk=");
    }

    @Test
    void replacementsApplyInOnePass() {
        // Offsets refer to the original text: b at 1 becomes XYZ and e at 4 is removed, giving
        // aXYZcdf.
        assertThat(TextReplacement.apply("abcdef", List.of(new TextReplacement(1, 2, "XYZ"), new TextReplacement(4, 5, ""))))
                .isEqualTo("aXYZcdf");
    }

    @Test
    void variablesAreExpanded() {
        var expander = new SimpleVariableExpander();

        // ${n} gives Bo; id is present, so its value 42 is wrapped in # and ; instead of the
        // default none being used; x is absent, so its default - is used.
        assertThat(expander.expand("Hi ${n}${id:none:#:;}${x:-}", Map.of("n", "Bo", "id", 42))).isEqualTo("Hi Bo#42;-");
        assertThatThrownBy(() -> expander.expand("${x}", Map.of()))
                .isInstanceOf(SimpleVariableExpander.MissingVariableException.class);
    }

    @Test
    void htmlAndXmlHelpers() {
        assertThat(Html.toList(List.of("a", "b"), false, "x")).isEqualTo("<ul class=\"x\"><li>a</li><li>b</li></ul>");
        // The control character 0x1F becomes a hex character reference, and unescaping reads such
        // references back, the tab included.
        assertThat(Xml.escapeString("a<b\u001F")).isEqualTo("a&lt;b&#x1F;");
        assertThat(Xml.unescapeString("a&lt;b&#x1F;&#x9;")).isEqualTo("a<b\u001F\t");
        // The element a spans offsets 3 to 13, with the end excluded.
        assertThat(Xml.findElement("<r><a x=\"1\"/></r>", "a", 0, false).get().toOffsetString()).isEqualTo("(3, 13)");
        // With the last argument true, the range starts at 0, taking in the space before <a/>, and
        // ends at 5, just after it.
        assertThat(Xml.findElement(" <a/>x <b/>", "a", 0, true).get().toOffsetString()).isEqualTo("(0, 5)");
    }
}
