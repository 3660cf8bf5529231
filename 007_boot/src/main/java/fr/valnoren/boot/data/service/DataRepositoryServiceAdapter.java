/*
 * Adapts a DataRepository to the DataService interface, answering each DataQuery with either an
 * item count or a page of items from the wrapped repository.
 */
package fr.valnoren.boot.data.service;

import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.data.filtering.DataFilter;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DataRepositoryServiceAdapter<T> implements DataService<T, RuntimeException> {
  @NonNull private final DataRepository<T> repository;

  @Override
  public DataQuery.Result<T> executeQuery(@NonNull final DataQuery<T> query)
    throws RuntimeException {
    final BooleanExpression filterExpression = query.getFilterExpression();
    // A query without a filter expression passes a null filter to the repository instead of a
    // DataFilter.
    final DataFilter<T> filter = filterExpression == null ? null : new DataFilter<T>(filterExpression);
    // A count query gets a Result with only the count set and null items; any other query gets
    // only the items, with a null count.
    return query.isCount()
      ? new DataQuery.Result<T>(repository.getItemCount(filter), null)
      : new DataQuery.Result<T>(null, repository.getItems(filter, query.getOrder(), query.getSkipCount(), query.getTakeCount()));
  }
}
