/*
 * Tests reading and writing beans by field path, where a dot steps into a field, [n] indexes a
 * list and ['key'] or [key] indexes a map, along with the parser for those paths and its quoting
 * rules. It also covers bean-to-map conversion, building a bean from constructor arguments,
 * diffing two beans and capturing generic types.
 */
package fr.valnoren.boot.reflection;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.data.Person;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.text.ParserException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import lombok.Data;

class ReflectionTest {

    @Data
    public static class Team {
        private Person leader = new Person("Bob", 3);
        private List<Person> members = new ArrayList<>(List.of(new Person("Ann", 30)));
        private Map<String, Integer> scores = new LinkedHashMap<>(Map.of("q1", 7));
    }

    @Test
    void readsAndWritesBeansByFieldPath() {
        assertThat(Reflection.toMap(new Person("Bob", 3))).containsExactly(Map.entry("name", "Bob"), Map.entry("age", 3));
        Team team = new Team();
        assertThat(Reflection.getBeanFieldPathValue(team, "members[0].name")).isEqualTo("Ann");
        assertThat(Reflection.getBeanFieldPathValue(team, "scores['q1']")).isEqualTo(7);
        // The string "4" is converted to the int type of age, and the unquoted map key q2 adds a
        // new entry to scores.
        Reflection.setBeanFieldPathValues(team, Map.of("leader.age", "4", "scores[q2]", 8));
        assertThat(team.getLeader().getAge()).isEqualTo(4);
        assertThat(team.getScores()).containsEntry("q2", 8);
        assertThat(Reflection.newBeanInstance(Person.class, "Cid", null)).isEqualTo(new Person("Cid", null));
        // Only fields that differ are returned, each with its value taken from the second bean.
        assertThat(Reflection.computeChanges(new Person("Bob", 3), new Person("Bob", 4))).containsExactly(Map.entry("age", 4));

        assertThat(DynamicReflector.getFieldPathValue(team, "members[0].age")).isEqualTo(30);
        assertThat(DynamicReflector.toMap(new Person("Bob", 3))).containsOnly(Map.entry("name", "Bob"), Map.entry("age", 3));
        assertThat(FieldPath.parse("a.b[0]").toString()).isEqualTo("a.b[0]");

        // The anonymous subclass keeps List<Person> in its generic superclass, which getType reads
        // back.
        assertThat(new ParameterizedTypeReference<List<Person>>() { }.getType().getTypeName()).isEqualTo("java.util.List<fr.valnoren.boot.data.Person>");
        assertThat(ParameterizedTypeReference.forGenericType(Map.class, String.class, Person.class).getType().getTypeName())
                .isEqualTo("java.util.Map<java.lang.String, fr.valnoren.boot.data.Person>");
    }

    @Test
    void fieldPathTextRules() {
        // The index belongs to the field b, so the path holds three fields, not four.
        assertThat(BeanFieldPath.parse("a.b[0].c").getFields()).extracting(BeanField::getId).containsExactly("a", "b", "c");
        // A single quote inside a quoted key is doubled, so it's becomes 'it''s'.
        assertThat(BeanFieldPath.createIndexed("map", "it's", true)).isEqualTo("map['it''s']");
        // A dot inside quotes is part of the key and does not split the path.
        assertThat(((BeanIndexedField) BeanFieldPath.parse("map['a.b']").getFields().get(0)).getIndex()).isEqualTo("a.b");
        assertThat(((BeanIndexedField) BeanFieldPath.parse("map['it''s']").getFields().get(0)).getIndex()).isEqualTo("it's");
        // Each bracket becomes a double underscore, so the result can serve as a plain id.
        assertThat(BeanFieldPath.toId("list[0]")).isEqualTo("list__0__");
        // Prefixes are matched by whole fields: ab is a different field from a.
        assertThat(BeanFieldPath.startsWith("ab.c", "a")).isFalse();
        // Of the candidates a and a.b, the longest one that prefixes a.b.c wins, leaving c as the
        // only remaining field.
        Pair<Integer, String[]> closest = BeanFieldPath.findClosestPath("a.b.c", List.of(new Pair<>("a", 1), new Pair<>("a.b", 2))).get();
        assertThat(closest.getFirstValue()).isEqualTo(2);
        assertThat(closest.getSecondValue()).containsExactly("c");
        // Two dots in a row leave an empty field name, which the parser rejects.
        assertThatThrownBy(() -> BeanFieldPath.parse("a..b")).isInstanceOf(ParserException.class);
        assertThatThrownBy(() -> Reflection.getBeanFieldPathValue(new Person(), "nope")).isInstanceOf(IllegalStateException.class);
    }
}
