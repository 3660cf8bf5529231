/*
 * Wraps a DataRepository so that each query taking a DataFilter first runs that filter through a
 * fixed mapper, while every other call goes straight to the wrapped repository. Id lookups,
 * unfiltered counts, listings and streams, saves and deletes therefore see the delegate unchanged.
 */
package fr.valnoren.boot.data.repository;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Repository delegating to another one, transforming every filter with the mapper before it is passed on.
 *
 * @param <T> the item type
 */
@AllArgsConstructor
public class MappedFilterRepository<T> implements DataRepository<T> {

    @NonNull
    private final DataRepository<T> delegate;
    @NonNull
    private final Function<DataFilter<T>, DataFilter<T>> mapper;

    @Override
    public String getItemId(T item) {
        return delegate.getItemId(item);
    }

    @Override
    public long countItems() {
        return delegate.countItems();
    }

    @Override
    public long countItems(DataFilter<T> filter) {
        // The mapper runs again on each call, and its result, not the caller's filter, decides
        // what the delegate counts.
        return delegate.countItems(mapper.apply(filter));
    }

    @Override
    public Optional<T> findItem(DataFilter<T> filter) {
        return delegate.findItem(mapper.apply(filter));
    }

    @Override
    public Optional<T> findItem(String id) {
        return delegate.findItem(id);
    }

    @Override
    public List<T> findItems(DataFilter<T> filter, SortOrder<T> order, long skipCount, long takeCount) {
        return delegate.findItems(mapper.apply(filter), order, skipCount, takeCount);
    }

    @Override
    public List<T> findItems() {
        return delegate.findItems();
    }

    @Override
    public Stream<T> stream(DataFilter<T> filter, SortOrder<T> order) {
        return delegate.stream(mapper.apply(filter), order);
    }

    @Override
    public Stream<T> stream() {
        // No filter is passed, so the mapping has no effect on this stream.
        return delegate.stream();
    }

    @Override
    public T saveItem(T item) {
        return delegate.saveItem(item);
    }

    @Override
    public void deleteItem(String id) {
        delegate.deleteItem(id);
    }

    @Override
    public void deleteItem(T item) {
        delegate.deleteItem(item);
    }

    @Override
    public void deleteAll() {
        // This clears the whole delegate, because no filter exists for the mapper to act on.
        delegate.deleteAll();
    }

}
