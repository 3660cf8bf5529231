/*
 * Parses filter strings, runs them through ElasticSearchQueryBuilder for Doc, and reads the
 * resulting query JSON with JSON Pointer paths. Names given by @Field replace Java field names,
 * also inside a nested path, so owner.name becomes owner.label, while age, which has no
 * annotation, keeps its own name.
 */
package fr.valnoren.boot.data.filtering;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;

import org.junit.jupiter.api.Test;
import org.springframework.data.elasticsearch.annotations.Field;

class ElasticSearchQueryBuilderTest {

    static class Owner {
        @Field("label")
        String name;
    }

    static class Doc {
        @Field("full_name")
        String name;
        int age;
        Owner owner;
    }

    /**
     * The builder's toString is parsed back into a tree so assertions can address nested keys by
     * path.
     */
    private static JsonNode query(String filter) throws Exception {
        return new ObjectMapper().readTree(BooleanExpression.parse(filter).accept(new ElasticSearchQueryBuilder<>(Doc.class)).toString());
    }

    @Test
    void buildsQueryJsonFromParsedFilter() throws Exception {
        // And binds tighter than or: the top bool/should holds the and group at index 0 as
        // bool/must, and the wildcard at index 1.
        final JsonNode query = query("name = 'Jo' and age >= 3 or owner.name ~ 'a*b'");
        assertThat(query.at("/bool/should/0/bool/must/0/term/full_name/value").asText()).isEqualTo("Jo");
        assertThat(query.at("/bool/should/0/bool/must/1/range/age/from").asInt()).isEqualTo(3);
        // The contains operator wraps the value in * and escapes a literal * or ? with a
        // backslash, so a*b gives *a\*b*.
        assertThat(query.at("/bool/should/1/wildcard/owner.label/wildcard").asText()).isEqualTo("*a\\*b*");
        assertThat(query("name ~ 'a?b'").at("/wildcard/full_name/wildcard").asText()).isEqualTo("*a\\?b*");
    }

    @Test
    void ignoresCaseOnlyForIgnoreCaseOperators() throws Exception {
        // case_insensitive is written only for starred operators and is absent for plain =.
        assertThat(query("name =* 'JOHN'").at("/term/full_name/case_insensitive").asBoolean()).isTrue();
        assertThat(query("name = 'JOHN'").at("/term/full_name/case_insensitive").isMissingNode()).isTrue();
        // Not-equals becomes a term under bool/must_not.
        assertThat(query("name !=* 'x'").at("/bool/must_not/0/term/full_name/case_insensitive").asBoolean()).isTrue();
        // Starts-with puts * only at the end; ends-with, checked next, puts it only at the start.
        assertThat(query("name =~* 'Jo'").at("/wildcard/full_name")).hasToString("{\"wildcard\":\"Jo*\",\"case_insensitive\":true,\"boost\":1.0}");
        assertThat(query("name ~=* 'Jo'").at("/wildcard/full_name/case_insensitive").asBoolean()).isTrue();
        // Less-than maps to a range with a to bound.
        assertThat(query("age < 3").at("/range/age/to").asInt()).isEqualTo(3);
    }

    @Test
    void rejectsUnknownField() {
        // An unknown field fails with IllegalStateException whose message names the field.
        assertThatThrownBy(() -> query("nickname = 'x'")).isInstanceOf(IllegalStateException.class)
            .hasMessageContaining("nickname");
    }
}
