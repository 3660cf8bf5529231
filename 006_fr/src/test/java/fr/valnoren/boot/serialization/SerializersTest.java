/*
 * Tests the serializers: compact JSON with ISO dates, a type property for typed objects, and
 * unknown properties ignored on read. It also covers XML with a declaration, round trips through
 * CBOR and Java serialization, CSV with a header row, and query-parameter text that keeps plain
 * strings unquoted.
 */
package fr.valnoren.boot.serialization;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.serialization.jackson.JacksonTypedObject;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.Test;

class SerializersTest {

    /**
     * Lombok supplies the no-argument constructor and setters that readers need, plus the equals
     * used to compare results; Serializable lets the Java serializer handle it.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class P implements Serializable {
        private String name;
    }

    public static class JsonInvoice implements JacksonTypedObject {
        public String getId() {
            return "1";
        }
    }

    @Test
    void serializersRoundTrip() throws Exception {
        var json = new JsonSerializer();
        assertThat(json.toString(Map.of("a", 1))).isEqualTo("{\"a\":1}");
        assertThat(json.toString(new JsonInvoice())).isEqualTo("{\"@type\":\"Invoice\",\"id\":\"1\"}");
        assertThat(json.toString(LocalDate.of(2024, 1, 2))).isEqualTo("\"2024-01-02\"");
        // The unknown property is skipped instead of making the read fail.
        assertThat(json.fromString("{\"name\":\"x\",\"unknown\":2}", P.class)).isEqualTo(new P("x"));
        // The root element takes the simple class name P, and the declaration uses single quotes.
        assertThat(new XmlSerializer().toString(new P("x"))).isEqualTo("<?xml version='1.0' encoding='UTF-8'?><P><name>x</name></P>");
        var cbor = new CborSerializer();
        assertThat(cbor.fromBytes(cbor.toBytes(new P("x")), P.class)).isEqualTo(new P("x"));
        var java = new SimpleObjectSerializer();
        assertThat(java.fromBytes(java.toBytes(new P("x")), P.class)).isEqualTo(new P("x"));
    }

    @Test
    void csvWritesListsAndStreamsWithHeader() throws Exception {
        var csv = new CsvSerializer();
        String text = csv.toString(List.of(new P("x"), new P("y")));

        // A header from the single property, then one line per item, each ending with \n.
        assertThat(text).isEqualTo("name\nx\ny\n");
        assertThat(csv.toString(Stream.of(new P("x"), new P("y")))).isEqualTo(text);
        // A raw List.class would lose the element type P, so the full type comes from a
        // ParameterizedTypeReference.
        Type listType = new ParameterizedTypeReference<List<P>>() {}.getType();
        assertThat(csv.fromString(text, listType)).isEqualTo(List.of(new P("x"), new P("y")));
    }

    @Test
    void queryParametersKeepTextRaw() throws Exception {
        var serializer = new QueryParameterSerializer();

        // A string is written as it is, while other values such as this list become JSON.
        assertThat(serializer.toString("a b")).isEqualTo("a b");
        assertThat(serializer.toString(List.of(1, ""))).isEqualTo("[1,\"\"]");
        assertThat(serializer.fromString("x y", (Type) Object.class)).isEqualTo("x y");
        // Text that is not a number cannot be read as an Integer, and that failure surfaces as an
        // IOException.
        assertThatThrownBy(() -> serializer.fromString("x y", (Type) Integer.class)).isInstanceOf(IOException.class);
    }
}
