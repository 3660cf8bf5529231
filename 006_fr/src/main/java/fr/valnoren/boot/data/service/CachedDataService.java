package fr.valnoren.boot.data.service;

import fr.valnoren.boot.data.DataCache;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.Rethrowable;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * A decorator for data services that allows to cache query results to improve efficiency. Caches are keyed by the
 * formatted query. This decorator shouldn't be used for data services whose store content is likely to be changed or
 * in a multi-user environment.
 *
 * @param <T> The type of data retrieved by queries.
 * @param <E> The type of exception that can be thrown by the data service when a query execution occurs.
 */
@AllArgsConstructor
public class CachedDataService<T, E extends Exception> implements DataService<T, E> {

    /**
     * The target data service.
     */
    @NonNull
    private final DataService<T, E> delegate;

    /**
     * The query cache.
     */
    @NonNull
    private final DataCache<DataQuery.Result<T>> cache;


    /**
     * {@inheritDoc}
     */
    @Override
    public DataQuery.Result<T> executeQuery(@NonNull DataQuery<T> query) throws E {

        // The formatted text is the cache key, so queries that format to the same string share one
        // entry.
        return this.executeQuery(query.format());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public DataQuery.Result<T> executeQuery(@NonNull String query) throws E {

        try {
            // The delegate's checked exception cannot leave the supplier lambda directly; it comes
            // out as a Rethrowable, which is unwrapped below.
            return this.cache.computeItemIfAbsent(query,
                    () -> Result.of(() -> this.delegate.executeQuery(query)).get());

        } catch (Rethrowable ex) {
            // The delegate's original exception is rethrown as E, so callers see the same
            // exception as without the cache.
            throw (E)ex.getCause();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Stream<T> stream() {

        // Streams bypass the cache and always reach the delegate.
        return this.delegate.stream();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Stream<T> stream(@NonNull DataQuery<T> baseQuery) {

        return this.delegate.stream(baseQuery);
    }
}
