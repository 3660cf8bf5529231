/*
 * Pages through a data service by building a query from the current filter, sort order, page size
 * and one-based page number. Counting sends only the filter with the count flag, while fetching
 * adds skip, take and, when one is set, the order. Checked exceptions from the service are wrapped
 * in Rethrowable, while runtime exceptions pass through unchanged.
 */
package fr.valnoren.boot.data.source;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.functional.Rethrowable;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RequiredArgsConstructor
public class ServiceDataSource<T> implements DataSource<T> {
    @NonNull
    private final DataService<T, ? extends Exception> service;

    @Getter
    @Setter
    private int pageSize = DEFAULT_PAGE_SIZE;
    @Getter
    @Setter
    private int pageNumber = 1;
    @Getter
    @Setter
    private DataFilter<T> filter;
    @Getter
    @Setter
    private SortOrder order;

    @Override
    public long getItemCount() {
        try {
            return service.executeQuery(DataQuery.<T>builder()
                    .where((filter != null) ? filter.getExpression() : null)
                    .count()
                    .build()).getCount();
        } catch (RuntimeException ex) {
            // Runtime exceptions are rethrown as they are, so the broader catch below does not
            // wrap them.
            throw ex;
        } catch (Exception ex) {
            throw new Rethrowable(ex);
        }
    }

    @Override
    public List<T> getItems() {
        DataQuery.Builder<DataQuery<T>> query = DataQuery.<T>builder()
                .where((filter != null) ? filter.getExpression() : null)
                .skip((long) (pageNumber - 1) * pageSize)
                .take(pageSize);
        // When no order is set, the query is built without one.
        if (order != null) {
            query.order(order.getFieldId(), order.isAscending());
        }
        try {
            return service.executeQuery(query.build()).getData();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new Rethrowable(ex);
        }
    }
}
