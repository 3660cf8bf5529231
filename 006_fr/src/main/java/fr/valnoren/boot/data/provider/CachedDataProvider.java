package fr.valnoren.boot.data.provider;

import fr.valnoren.boot.data.DataCache;
import fr.valnoren.boot.data.DataProvider;

import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * A decorator for data providers keeping the items found by id in a cache. Streams are not
 * cached.
 *
 * @param <T> The type of data
 */
@AllArgsConstructor
public class CachedDataProvider<T> implements DataProvider<T> {

    /**
     * The target data provider.
     */
    @NonNull
    private final DataProvider<T> delegate;

    /**
     * The item cache, keyed by item id.
     */
    @NonNull
    private final DataCache<T> cache;


    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<T> findItem(String id) {

        // A missing item is not kept by the caches here, so it is looked up again next time.
        return Optional.ofNullable(this.cache.computeItemIfAbsent(id, () -> this.delegate.findItem(id).orElse(null)));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getItemId(T item) {

        return this.delegate.getItemId(item);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Stream<T> stream() {

        return this.delegate.stream();
    }
}
