/*
 * Runs the framework's JpaRepository against an in-memory database through DataJpaTest, which
 * rolls each test back. The nested PersonRepository gives both Spring Data methods and the
 * DataRepository defaults, and four rows are inserted before each test. The names helper builds a
 * criteria query straight from a parsed filter with JpaPredicateBuilder, bypassing the repository,
 * to test each operator's predicate.
 */
package fr.valnoren.boot.data.repository;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.converter.JpaURIToStringConverter;
import fr.valnoren.boot.data.converter.json.JpaJsonMapConverter;
import fr.valnoren.boot.data.filtering.JpaPredicateBuilder;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.text.ParserException;

import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.net.URI;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@DataJpaTest
class JpaRepositoryTest {

    /**
     * Minimal boot configuration; considerNestedRepositories is needed because PersonRepository is
     * a nested interface.
     */
    @SpringBootConfiguration
    @AutoConfigurationPackage
    @EnableJpaRepositories(considerNestedRepositories = true)
    static class Config {}

    @Entity
    @Table(name = "person")
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Person {
        @Id
        @GeneratedValue
        Long uid;
        String name;
        Integer age;
        /**
         * The URI is stored as text and the map as JSON text through the two converters.
         */
        @Convert(converter = JpaURIToStringConverter.class)
        URI site;
        @Convert(converter = JpaJsonMapConverter.class)
        Map<String, Object> attributes;
    }

    interface PersonRepository extends JpaRepository<Person, Long> {}

    @Autowired
    PersonRepository repository;

    @Autowired
    EntityManager entityManager;

    @BeforeEach
    void insertRows() {
        // Rows have ages 30, 2, 40 and 50; the age-50 row has a null name, used by the null and !=
        // cases.
        repository.saveAll(List.of(person("Joe", 30), person("john", 2), person("Ann", 40), person(null, 50)));
    }

    private static Person person(String name, int age) {
        return new Person(null, name, age, null, null);
    }

    private List<String> names(String filter) {
        final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        final CriteriaQuery<Person> query = cb.createQuery(Person.class);
        final Root<Person> root = query.from(Person.class);
        query.where(BooleanExpression.parse(filter).accept(new JpaPredicateBuilder(root, cb)));
        return entityManager.createQuery(query).getResultList().stream().map(Person::getName).toList();
    }

    @Test
    void convertsAttributesToColumnsAndBack() {
        // saveItem returns the saved entity with its generated uid; flush then clear force the
        // read below to come from the database, so both converters run in each direction.
        final Long uid = repository.saveItem(new Person(null, "Kim", 1, URI.create("http://a/b"), Map.of("a", 1))).getUid();
        entityManager.flush();
        entityManager.clear();

        final Person read = repository.findById(uid).orElseThrow();
        assertThat(read.getSite()).isEqualTo(URI.create("http://a/b"));
        assertThat(read.getAttributes()).isEqualTo(Map.of("a", 1));
        // The raw column holds compact JSON text.
        assertThat(entityManager.createNativeQuery("select attributes from person where uid = " + uid).getSingleResult())
            .isEqualTo("{\"a\":1}");
    }

    @Test
    void filtersRowsThroughCriteriaAndRepository() {
        // Starts-with ignoring case keeps names beginning with jo in either case, and age > 3
        // drops the age-2 row.
        assertThat(names("name =~* 'jo' and age > 3")).containsExactly("Joe");

        final DataFilter<Person> filter = new DataFilter<>("age >= 30");
        // Ages 30, 40 and 50 pass, giving 3.
        assertThat(repository.countItems(filter)).isEqualTo(3);
        // Sorted by age descending gives 50, 40, 30; skipping 1 and taking 1 leaves the age-40
        // row, which checks the skip-count offset override.
        assertThat(repository.findItems(filter, new SortOrder<>("age", false), 1, 1)).extracting(Person::getName)
            .containsExactly("Ann");

        final String uid = repository.findItem(new DataFilter<>("name = 'Ann'")).orElseThrow().getUid().toString();
        // findItem(String) turns the text id into the Long id type before comparing.
        assertThat(repository.findItem(uid)).map(Person::getName).contains("Ann");
        // deleteItem looks the row up first and deletes it, leaving 3 of 4 rows.
        repository.deleteItem(uid);
        assertThat(repository.countItems()).isEqualTo(3);
    }

    @Test
    void appliesEachComparisonOperator() {
        assertThat(names("name = 'Joe'")).containsExactly("Joe");
        // Ignore-case equality matches regardless of the letters' case.
        assertThat(names("name =* 'JOHN'")).containsExactly("john");
        // the null row is kept by != and dropped by the upper-cased comparison
        assertThat(names("name != 'Joe'")).containsExactlyInAnyOrder("john", "Ann", null);
        assertThat(names("name !=* 'JOE'")).containsExactlyInAnyOrder("john", "Ann");
        // Comparing with null selects only the row whose name is null.
        assertThat(names("name = null")).containsExactly((String) null);
        assertThat(names("age < 30 or age >= 50")).containsExactlyInAnyOrder("john", null);
        // Starts-with without a star is case-sensitive.
        assertThat(names("age <= 30 and name =~ 'J'")).containsExactly("Joe");
        // Ends-with ignoring case keeps names ending in n or N.
        assertThat(names("name ~=* 'N'")).containsExactlyInAnyOrder("john", "Ann");
        // Contains o and ends with n, both case-sensitive.
        assertThat(names("name ~ 'o' and name ~= 'n'")).containsExactly("john");
        repository.save(person("50%_", 1));
        // % and _ are matched literally: if _ were a wildcard, the age-2 row's name would match
        // O_N ignoring case, yet only the added row is returned.
        assertThat(names("name ~ '0%_' or name ~* 'O_N'")).containsExactly("50%_");
    }

    @Test
    void rejectsUnknownFieldsAndOperators() {
        // An unknown attribute fails while the predicate is built, before any query runs.
        assertThatThrownBy(() -> names("nickname = 'x'")).isInstanceOf(IllegalArgumentException.class);
        // <> is not an operator of the filter grammar, so parsing fails with ParserException.
        assertThatThrownBy(() -> repository.countItems(new DataFilter<>("name <> 'x'"))).isInstanceOf(ParserException.class);
    }
}
