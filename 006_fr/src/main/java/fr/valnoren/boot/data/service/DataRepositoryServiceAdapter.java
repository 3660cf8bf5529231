/*
 * Serves data queries from a repository, turning each query into either a count or a page fetch,
 * and wraps runtime failures in the checked exception type the caller chooses.
 */
package fr.valnoren.boot.data.service;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;

import java.util.function.BiFunction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DataRepositoryServiceAdapter<T, E extends Exception> implements DataService<T, E> {
    @NonNull
    private final DataRepository<T> repository;
    @NonNull
    private final BiFunction<String, Throwable, E> exceptionConstructor;

    @Override
    public DataQuery.Result<T> executeQuery(@NonNull DataQuery<T> query) throws E {
        BooleanExpression filterExpression = query.getFilterExpression();
        // A query with no filter expression passes a null filter to the repository rather than an
        // empty one.
        DataFilter<T> filter = ((filterExpression != null) ? new DataFilter<>(filterExpression) : null);
        try {
            // A count query fills only the result's count and leaves its data null; any other
            // query fills only the data, using the query's order, skip and take.
            return query.isCount() ? new DataQuery.Result<>(repository.countItems(filter), null) :
                    new DataQuery.Result<>(null, repository.findItems(
                            filter, query.getOrder(), query.getSkipCount(), query.getTakeCount()));
        } catch (RuntimeException ex) {
            // Only runtime exceptions are caught here; the supplied constructor receives a fixed
            // message and the original exception as its cause.
            throw exceptionConstructor.apply("Unable to execute query.", ex);
        }
    }
}
