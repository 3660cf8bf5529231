/*
 * Drives DataQuery end to end. It parses and formats the text form, reads the dash-separated URL
 * notation, executes queries against an in-memory repository through a DataService, and caches
 * their results. The five-person list is the shared fixture. A counting wrapper around the
 * repository adapter records how many queries reach it, so the cache test can tell hits from
 * misses.
 */
package fr.valnoren.boot.data;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.converter.StringToDataQueryConverter;
import fr.valnoren.boot.data.cache.InMemoryDataCache;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.repository.InMemoryRepository;
import fr.valnoren.boot.data.service.CachedDataService;
import fr.valnoren.boot.data.service.RepositoryDataServiceAdapter;
import fr.valnoren.boot.text.ParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DataQueryTest {

    /**
     * Ages are 30, 25, 41, 12 and 22; four of them are over 20, which the count and filter
     * assertions depend on.
     */
    private final List<Person> people = List.of(new Person("Ann", 30), new Person("Bob", 25), new Person("Cid", 41),
            new Person("Dan", 12), new Person("Eve", 22));

    @Test
    void queriesARepositoryThroughADataServiceAndItsCache() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        DataService<Person, IllegalStateException> adapter = new RepositoryDataServiceAdapter<>(new InMemoryRepository<>(new ArrayList<>(people)), IllegalStateException::new);
        // DataService is used as a functional interface: this lambda counts each call and then
        // delegates to the adapter.
        DataService<Person, IllegalStateException> service = query -> {
            queries.incrementAndGet();
            return adapter.executeQuery(query);
        };

        // Worked example: age > 20 keeps Ann, Bob, Cid and Eve. Name descending gives Eve, Cid,
        // Bob, Ann. Skip 1 take 2 leaves Cid, Bob.
        assertThat(service.executeQuery("find Person skip 1 take 2 order by name descending where age > 20").getData())
                .extracting(Person::getName).containsExactly("Cid", "Bob");
        // A count query fills only the count, 4, and leaves the data list null.
        DataQuery.Result<Person> count = service.executeQuery("count where age > 20");
        assertThat(count.getCount()).isEqualTo(4L);
        assertThat(count.getData()).isNull();
        // Pages of two items, after the count query.
        assertThat(service.stream(DataQuery.<Person>builder().skip(1).take(2).build())).extracting(Person::getName)
                .containsExactly("Bob", "Cid", "Dan", "Eve");

        DataCache<DataQuery.Result<Person>> cache = new InMemoryDataCache<>();
        CachedDataService<Person, IllegalStateException> cached = new CachedDataService<>(service, cache);
        // The counter is snapshotted so that only queries from here on are compared.
        int before = queries.get();
        DataQuery<Person> query = DataQuery.<Person>builder().where(BooleanExpression.parse("name = 'Ann'")).build();
        assertThat(cached.executeQuery(query).getData()).containsExactly(people.get(0));
        // The second query is parsed back from the first one's text, so it is a separate object.
        // It must still be served from the cache, because the counter grows by one only and the
        // cache holds a single entry.
        assertThat(cached.executeQuery(DataQuery.parse(query.format())).getData()).containsExactly(people.get(0));
        assertThat(queries.get()).isEqualTo(before + 1);
        assertThat(cache.stream()).hasSize(1);
    }

    @Test
    void formatsOnlyTheClausesSetAndParsesThemBack() {
        DataQuery<Person> query = DataQuery.<Person>builder().skip(3).take(6).order("name", true).where(BooleanExpression.parse("age > 20")).build();
        // Clauses are written in the fixed order skip, take, order, where, and no type name
        // follows "find".
        assertThat(query.format()).isEqualTo("find skip 3 take 6 order by name ascending where age > 20");
        // Parsing the formatted text must give an equal query.
        assertThat(DataQuery.parse(query.format())).isEqualTo(query);
        // builder(query) starts from an existing query; count() switches it to a count but keeps
        // its order clause.
        DataQuery<Person> count = DataQuery.builder(query).count().build();
        assertThat(count.isCount()).isTrue();
        assertThat(count.getOrder()).isEqualTo(query.getOrder());
        // With nothing set, only "find" is written.
        assertThat(DataQuery.builder().build().format()).isEqualTo("find");
        DataQuery<?> parsed = DataQuery.parse("find Person order by name");
        // With no direction, the order defaults to ascending, and the take count falls back to
        // DEFAULT_TAKE_COUNT.
        assertThat(parsed.getOrder().isAscending()).isTrue();
        assertThat(parsed.getTakeCount()).isEqualTo(DataQuery.DEFAULT_TAKE_COUNT);
    }

    @Test
    void readsTheUrlNotation() {
        // Words are joined by dashes, operators are spelled out and the string is wrapped in
        // tildes. "starts-with-ci" maps to =~*, and each operand of the and gets parenthesised on
        // output.
        DataQuery<?> query = new StringToDataQueryConverter().convert("find-Person-skip-3-take-6-order-by-name-descending-where-age-greater-than-20-and-name-starts-with-ci-~alice~");
        assertThat(query.format()).isEqualTo("find skip 3 take 6 order by name descending where (age > 20) and (name =~* 'alice')");
    }

    @Test
    void badQueriesGiveParserException() {
        // Each bad input must name what the parser expected at that point: a query starts with
        // find or count, skip needs a number, order needs 'by', and where needs a field path.
        assertThatThrownBy(() -> DataQuery.parse("select Person")).isInstanceOf(ParserException.class).hasMessageContaining("find or count");
        assertThatThrownBy(() -> DataQuery.parse("find skip x")).isInstanceOf(ParserException.class).hasMessageContaining("a skip count");
        assertThatThrownBy(() -> DataQuery.parse("find order name")).isInstanceOf(ParserException.class).hasMessageContaining("'by'");
        assertThatThrownBy(() -> DataQuery.parse("find Person where")).isInstanceOf(ParserException.class).hasMessageContaining("a field path");
        // skip after take is rejected, so clauses must follow the fixed order.
        assertThatThrownBy(() -> DataQuery.parse("find take 2 skip 1")).isInstanceOf(ParserException.class).hasMessageContaining("a clause");
    }
}
