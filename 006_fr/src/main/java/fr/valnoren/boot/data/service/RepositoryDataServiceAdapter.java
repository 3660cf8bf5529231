package fr.valnoren.boot.data.service;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;

import java.util.function.BiFunction;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * An adapter that allows to use a store repository as a data service by converting data queries into repository
 * lookups.
 *
 * @param <T> The type of result data of the executed queries.
 * @param <E> The type of exception that might be thrown when a query execution fails.
 */
@AllArgsConstructor
public class RepositoryDataServiceAdapter<T, E extends Exception> implements DataService<T, E> {

    /**
     * The store repository on which execute queries.
     */
    @NonNull
    private final DataRepository<T> repository;

    /**
     * The function used to create exceptions when an issue occurs when executing a query.
     */
    @NonNull
    private final BiFunction<String, Throwable, E> exceptionConstructor;


    /**
     * {@inheritDoc}
     */
    @Override
    public DataQuery.Result<T> executeQuery(@NonNull DataQuery<T> query) throws E {

        // Build the query filter.
        BooleanExpression filterExpression = query.getFilterExpression();
        // With no filter expression the filter is null, which the repositories here treat as
        // matching every item.
        DataFilter<T> filter = (filterExpression != null) ? new DataFilter<>(filterExpression) : null;

        try {
            // Count queries return only the count with null items; other queries return only the
            // items, with ordering and paging forwarded.
            return query.isCount() ?
                    new DataQuery.Result<>(this.repository.countItems(filter), null) :
                    new DataQuery.Result<>(null, this.repository.findItems(filter, query.getOrder(),
                            query.getSkipCount(), query.getTakeCount()));

        } catch (RuntimeException ex) {
            // Only runtime exceptions are converted, including the Rethrowable used by
            // repositories for I/O failures; the original is kept as the cause.
            throw this.exceptionConstructor.apply("Unable to execute query.", ex);
        }
    }
}
