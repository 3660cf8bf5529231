package fr.valnoren.boot.data.repository;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.ListSorter;
import fr.valnoren.boot.data.filtering.PredicateBuilder;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.util.Streams;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * A data repository using memory to store stored data.
 *
 * @param <T> The type of data to store.
 */
public class InMemoryRepository<T> implements DataRepository<T> {

    /**
     * The data items.
     */
    private final List<T> items;


    /**
     * Creates a new instance with the specified item list as data store. Data added to this repository will be added to
     * the specified list.
     *
     * @param items The list to use as data store.
     */
    public InMemoryRepository(@NonNull List<? extends T> items) {

        // The list is not copied: the repository reads and writes the caller's list, so changes on
        // either side show on the other, and the list must support add, remove and clear.
        this.items = (List<T>)items;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<T> findItem(@NonNull String id) {

        // If several items share the id, the first one in list order is returned.
        return this.stream().filter(item -> id.equals(this.getItemId(item))).findFirst();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public long countItems(DataFilter<T> filter) {

        // Without a filter the list size is used directly, with no stream.
        return (filter != null) ? this.items.stream().filter(filter.getExpression().accept(new PredicateBuilder<>()))
                .count() : this.items.size();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List<T> findItems(DataFilter<T> filter, SortOrder<T> order, long skipCount, long takeCount) {

        // Build the item stream.
        Stream<T> stream = (filter != null) ? this.items.stream()
                .filter(filter.getExpression().accept(new PredicateBuilder<>())) : this.items.stream();

        // Sort.
        if (order != null) {
            stream = stream.sorted((Comparator<? super T>) ListSorter.toComparator(order));
        }

        // Return item pages.
        return Streams.toList(stream.skip(skipCount).limit(takeCount));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public T saveItem(@NonNull T item) {

        // This appends without checking ids, so saving an item whose id is already present adds a
        // second entry.
        this.items.add(item);
        return item;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteItem(@NonNull String id) {

        // This removes every item with this id, not only the first.
        this.items.removeIf(item -> id.equals(this.getItemId(item)));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteItem(@NonNull T item) {

        // Only the first element equal to the item, by equals, is removed.
        this.items.remove(item);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteAll() {

        this.items.clear();
    }
}
