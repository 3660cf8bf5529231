/*
 * Tests the filter expression language. Text is parsed into ComparisonExpression and
 * LogicalExpression trees and formatted back. Trees are turned into Person predicates with
 * PredicateBuilder, rewritten with ComparisonExpressionMapper, and read from the dashed converter
 * notation. Further tests pin every operator token, left-folding of and/or, value types through a
 * round trip, parser error messages, and how ListSorter places nulls and letter case.
 */
package fr.valnoren.boot.data.filtering;

import static fr.valnoren.boot.data.filtering.dsl.ComparisonOperator.GREATER_OR_EQUAL;
import static fr.valnoren.boot.data.filtering.dsl.ComparisonOperator.STARTS_WITH_IGNORE_CASE;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.converter.StringToBooleanExpressionConverter;
import fr.valnoren.boot.data.Person;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.text.ParserException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class BooleanExpressionTest {

    @Test
    void parsesFormatsEvaluatesRewritesAndTranslatesAFilter() {
        BooleanExpression expression = BooleanExpression.parse("name =~* 'jo' and age >= 18");
        // 18 is parsed as a number, so it equals the Integer 18 in the expected tree, not the
        // string "18".
        assertThat(expression).isEqualTo(new LogicalExpression(new ComparisonExpression("name", STARTS_WITH_IGNORE_CASE, "jo"),
                LogicalOperator.AND, new ComparisonExpression("age", GREATER_OR_EQUAL, 18)));
        // Each operand is wrapped in parentheses, so grouping is explicit in the text.
        assertThat(expression.format()).isEqualTo("(name =~* 'jo') and (age >= 18)");

        // Visiting the tree with a PredicateBuilder yields a predicate over Person.
        Predicate<Person> predicate = expression.accept(new PredicateBuilder<>());
        // "Johan" starts with "jo" ignoring case, and 20 >= 18. The next two fail, one on age 17
        // and one on the name "Bob".
        assertThat(predicate.test(new Person("Johan", 20))).isTrue();
        assertThat(predicate.test(new Person("Johan", 17))).isFalse();
        assertThat(predicate.test(new Person("Bob", 20))).isFalse();

        // Only mapFieldPath is overridden, so the rebuilt tree renames each field and keeps its
        // operator and value, as the formatted result shows.
        BooleanExpression mapped = expression.accept(new ComparisonExpressionMapper() {
            @Override
            protected String mapFieldPath(String fieldPath, Object value) {
                return "person." + fieldPath;
            }
        });
        assertThat(mapped.format()).isEqualTo("(person.name =~* 'jo') and (person.age >= 18)");

        // The dashed form spells out operators and wraps strings in tildes; it must give the same
        // tree as the symbol form.
        assertThat(new StringToBooleanExpressionConverter().convert("age-greater-than-20-and-name-starts-with-ci-~alice~").format())
                .isEqualTo("(age > 20) and (name =~* 'alice')");
    }

    @Test
    void everyOperatorTokenParsesAndFormatsBack() {
        // For every token in COMPARISON_OPERATOR_MAP, parsing must give that operator and
        // formatting must reproduce the exact text, so tokens and output stay in step.
        BooleanExpression.Parser.COMPARISON_OPERATOR_MAP.forEach((token, operator) -> {
            String text = "a " + token + " 'x'";
            assertThat(((ComparisonExpression) BooleanExpression.parse(text)).getOperator()).isEqualTo(operator);
            assertThat(BooleanExpression.parse(text).format()).isEqualTo(text);
        });
    }

    @Test
    void andOrFoldLeftAndParenthesesGroup() {
        // Bob's age is 1, which decides the predicate test below.
        Person bob = new Person("Bob", 1);
        // ((false or true) and false) against (false or (true and false))
        assertThat(BooleanExpression.parse("age = 2 or name = 'Bob' and age = 3").format())
                .isEqualTo("((age = 2) or (name = 'Bob')) and (age = 3)");
        // Parentheses override the left fold, so the and groups its two operands before the or.
        assertThat(BooleanExpression.parse("age = 2 or (name = 'Bob' and age = 3)").format())
                .isEqualTo("(age = 2) or ((name = 'Bob') and (age = 3))");
        // For Bob the grouped or is true through age = 1, and the name matches, so the predicate
        // holds.
        assertThat(BooleanExpression.parse("(age = 1 or age = 2) and name = 'Bob'").<Predicate<Person>>accept(new PredicateBuilder<>()).test(bob)).isTrue();
        // combine folds left over any number of operands: three give ((a or b) or c).
        assertThat(LogicalExpression.combine(LogicalOperator.OR, BooleanExpression.parse("a = 1"), BooleanExpression.parse("b = 2"), BooleanExpression.parse("c = 3")).format())
                .isEqualTo("((a = 1) or (b = 2)) or (c = 3)");
        // With no operands, combine returns null rather than an expression.
        assertThat(LogicalExpression.combine(LogicalOperator.AND)).isNull();
    }

    @Test
    void valuesKeepTheirTypeThroughARoundTrip() {
        UUID uid = UUID.randomUUID();
        // Covers each literal form: the uuid() and date() wrappers, null, a boolean, a decimal,
        // and a quoted string with \' and \\ escapes.
        String text = "id = uuid(" + uid + ") and d < date(2024-01-02) and n = null and b != true and x = 2.5 and s = 'it\\'s a\\\\b'";
        BooleanExpression expression = BooleanExpression.parse(text);
        List<Object> values = new ArrayList<>();
        expression.accept(new ComparisonExpressionMapper() {
            @Override
            protected Object mapValue(String fieldPath, Object value) {
                values.add(value);
                return value;
            }
        });
        // Values are recorded in left-to-right order. The escapes decode to it's a\b, and 2.5
        // comes back as a Double.
        assertThat(values).containsExactly(uid, LocalDate.of(2024, 1, 2), null, true, 2.5, "it's a\\b");
        // Formatting must re-escape values so that parsing the text gives an equal tree.
        assertThat(BooleanExpression.parse(expression.format())).isEqualTo(expression);
        // The minus sign is read as part of the number, giving -5.
        assertThat(BooleanExpression.parse("age > -5")).isEqualTo(new ComparisonExpression("age", ComparisonOperator.GREATER_THAN, -5));
        // An enum value, as sent by REST clients, is written as its name.
        assertThat(new ComparisonExpression("unit", ComparisonOperator.EQUALS, TimeUnit.SECONDS).format()).isEqualTo("unit = 'SECONDS'");
    }

    @Test
    void badSyntaxGivesParserException() {
        // Each malformed input must name what was missing: a value, an operator, a closing
        // parenthesis or a logical operator.
        assertThatThrownBy(() -> BooleanExpression.parse("name =")).isInstanceOf(ParserException.class).hasMessageContaining("a value was expected");
        assertThatThrownBy(() -> BooleanExpression.parse("name 'x'")).isInstanceOf(ParserException.class).hasMessageContaining("a comparison operator");
        assertThatThrownBy(() -> BooleanExpression.parse("(a = 1")).isInstanceOf(ParserException.class).hasMessageContaining("')'");
        assertThatThrownBy(() -> BooleanExpression.parse("a = 1 b = 2")).isInstanceOf(ParserException.class).hasMessageContaining("a logical operator");
        // money(...) is not a recognised value wrapper, so it must fail to parse.
        assertThatThrownBy(() -> BooleanExpression.parse("a = money(3)")).isInstanceOf(ParserException.class);
        // \q is not an accepted escape inside a string.
        assertThatThrownBy(() -> BooleanExpression.parse("a = 'x\\q'")).isInstanceOf(ParserException.class).hasMessageContaining("escape");
    }

    @Test
    void sortingPutsNullsFirstAndIgnoresCase() {
        List<Person> people = List.of(new Person("bob", 1), new Person(null, 2), new Person("Alice", 3));
        // Ascending: null (age 2) first, then Alice (3), then bob (1). Descending still puts null
        // first, then bob, then Alice, so nulls lead in both directions.
        assertThat(ListSorter.sortItems(people, new SortOrder<>("name", true), false)).extracting(Person::getAge).containsExactly(2, 3, 1);
        assertThat(ListSorter.sortItems(people, new SortOrder<>("name", false), false)).extracting(Person::getAge).containsExactly(2, 1, 3);
    }
}
