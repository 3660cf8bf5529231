/*
 * Exercises the data layer against a small list of three people: an in-memory repository and a
 * view mapped over it, enum and list sources paged by page number, a cached provider, a property
 * that can be reset, a repository that keeps one file per item, and a cache whose entries expire.
 * The first test runs its steps in order on shared state. Deleting one person early in that test
 * changes what the later cached lookups and counts see.
 */
package fr.valnoren.boot.data.repository;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.data.DataCache;
import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataProvider;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.Person;
import fr.valnoren.boot.data.binding.SimpleProperty;
import fr.valnoren.boot.data.cache.InMemoryDataCache;
import fr.valnoren.boot.data.cache.TimeExpiringDataCache;
import fr.valnoren.boot.data.filtering.DataFilters;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.data.provider.CachedDataProvider;
import fr.valnoren.boot.data.source.EnumDataSource;
import fr.valnoren.boot.data.source.InMemoryDataSource;
import fr.valnoren.boot.time.Duration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoriesTest {

    /**
     * Shared fixture built with List.of, which cannot be modified, so the first test copies it
     * into an ArrayList before deleting from it.
     */
    private final List<Person> people = List.of(new Person("Bob", 25), new Person("Ann", 30), new Person("Dan", 12));

    @Test
    void repositoriesSourcesCachesAndProperties() throws Exception {
        // The repository writes through to this list, which is why deleting an item shrinks store
        // itself from three entries to two.
        List<Person> store = new ArrayList<>(people);
        DataRepository<Person> repository = new InMemoryRepository<>(store);
        // The filter "age > 20" keeps ages 25 and 30, and sorting on name ascending (true) puts
        // Ann before Bob; offset 0 and limit 10 cover the whole result.
        assertThat(repository.findItems(new DataFilter<>("age > 20"), new SortOrder<>("name", true), 0, 10)).extracting(Person::getName)
                .containsExactly("Ann", "Bob");
        // Items are looked up by name, which serves as the id here.
        assertThat(repository.findItem("Dan")).contains(people.get(2));
        repository.deleteItem("Dan");
        assertThat(store).hasSize(2);

        DataRepository<String> names = new MappedRepository<>(repository, Person::getName);
        assertThat(names.findItem(DataFilters.forNameable("Ann"))).contains("Ann");

        // TimeUnit has seven constants, so pages of three split them 3, 3, 1; page 2 holds the
        // fourth to sixth constants, so pages count from 1, while the item count still reports all
        // seven.
        EnumDataSource<TimeUnit> units = new EnumDataSource<>(TimeUnit.class);
        units.setPageSize(3);
        units.setPageNumber(2);
        assertThat(units.getItems()).containsExactly(TimeUnit.SECONDS, TimeUnit.MINUTES, TimeUnit.HOURS);
        assertThat(units.getItemCount()).isEqualTo(7);

        // Counts the calls that reach the wrapped repository, so the test can tell which lookups
        // the cache answered.
        AtomicInteger lookups = new AtomicInteger();
        DataProvider<Person> counted = new DataProvider<>() {
            @Override
            public Optional<Person> findItem(String id) {
                lookups.incrementAndGet();
                return repository.findItem(id);
            }

            @Override
            public Stream<Person> stream() {
                return repository.stream();
            }
        };
        DataProvider<Person> cached = new CachedDataProvider<>(counted, new InMemoryDataCache<>());
        assertThat(cached.findItem("Bob")).contains(people.get(0));
        assertThat(cached.findItem("Bob")).contains(people.get(0));
        assertThat(cached.findItem("Zed")).isEmpty();
        // Two lookups reach the delegate: the first one for Bob and the one for Zed; the second
        // lookup for Bob is answered by the cache.
        assertThat(lookups).hasValue(2);
        // Listing all items goes through the delegate's stream, which now holds two people after
        // the deletion above.
        assertThat(cached.findItems()).hasSize(2);

        // A property named n with initial value a; setValue returns true when the value differs,
        // and reset restores the initial value and clears the changed flag.
        SimpleProperty<String> property = new SimpleProperty<>("n", "a");
        assertThat(property.setValue("b")).isTrue();
        assertThat(property.hasValueChanged()).isTrue();
        property.reset();
        assertThat(property.getValue()).isEqualTo("a");
        assertThat(property.hasValueChanged()).isFalse();
    }

    @Test
    void fileSystemRepositoryStoresOneFilePerItem(@TempDir Path directory) throws Exception {
        FileSystemRepository<Person, String> repository = new FileSystemRepository<>(directory);
        people.forEach(repository::saveItem);
        assertThat(repository.findItem("Ann")).contains(people.get(1));
        // One file is written per saved person, so the temporary directory holds exactly three
        // entries.
        assertThat(Files.list(directory)).hasSize(3);
        // "age < 28" keeps Bob (25) and Dan (12); false sorts age descending, giving Bob then Dan.
        assertThat(repository.findItems(new DataFilter<>("age < 28"), new SortOrder<>("age", false), 0, 10)).extracting(Person::getName)
                .containsExactly("Bob", "Dan");
        repository.deleteItem(people.get(0));
        assertThat(repository.countItems()).isEqualTo(2);
        repository.deleteAll();
        assertThat(repository.findItem("Ann")).isEmpty();
    }

    @Test
    void repositoryStreamsEveryPage() {
        List<Person> many = IntStream.range(0, 250).mapToObj(i -> new Person("p" + i, i)).collect(Collectors.toList());
        DataRepository<Person> repository = new InMemoryRepository<>(many);
        // 250 people aged 0 to 249; "age >= 10" drops ten of them, and the 240 results span
        // several pages of 100, so the stream has to walk through every page.
        assertThat(repository.stream(new DataFilter<>("age >= 10"), null)).hasSize(240);
        InMemoryDataSource<Person> source = new InMemoryDataSource<>(many);
        // With 250 items, page 3 holding 50 and starting at age 200 means a default page size of
        // 100 and pages counted from 1.
        source.setPageNumber(3);
        assertThat(source.getItems()).hasSize(50).first().extracting(Person::getAge).isEqualTo(200);
    }

    @Test
    void timeExpiringCacheRecomputesAnItemOnlyOnceExpired() throws Exception {
        AtomicInteger computations = new AtomicInteger();
        // Duration(300) is in milliseconds, as MeasureTest shows with 5400000 printed as 1.5h; the
        // expiring cache wraps a plain in-memory cache.
        DataCache<Integer> expiring = new TimeExpiringDataCache<>(new InMemoryDataCache<>(), new Duration(300));
        assertThat(expiring.computeItemIfAbsent("k", computations::incrementAndGet)).isEqualTo(1);
        assertThat(expiring.computeItemIfAbsent("k", computations::incrementAndGet)).isEqualTo(1);
        // Sleeping 400 ms outlasts the 300 ms lifetime, so the next call recomputes and stores 2.
        Thread.sleep(400);
        assertThat(expiring.computeItemIfAbsent("k", computations::incrementAndGet)).isEqualTo(2);
        // Resetting drops the entry at once, so the supplier runs again without waiting for
        // expiry.
        expiring.resetItem("k");
        assertThat(expiring.computeItemIfAbsent("k", computations::incrementAndGet)).isEqualTo(3);
    }
}
