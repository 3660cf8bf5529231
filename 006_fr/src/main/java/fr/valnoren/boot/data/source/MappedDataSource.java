/*
 * Presents another data source's items converted by a mapping function, and passes count and
 * paging calls straight through to it. Filtering and ordering cannot be used through this class,
 * because their getters and setters throw UnsupportedOperationException; they can only be set on
 * the wrapped source, which its getter exposes.
 */
package fr.valnoren.boot.data.source;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class MappedDataSource<T1, T2> implements DataSource<T2> {
    @Getter
    @NonNull
    private final DataSource<T1> delegate;
    @NonNull
    private final Function<T1, T2> mapper;

    @Override
    public long getItemCount() {
        // The count is the wrapped source's count; since mapping is one-to-one, it matches the
        // number of mapped items.
        return delegate.getItemCount();
    }

    @Override
    public List<T2> getItems() {
        // The wrapped source's current page is mapped anew on each call, so the mapper runs every
        // time, and the returned list cannot be modified.
        return Collections.unmodifiableList(
                delegate.getItems().stream().map(mapper).collect(Collectors.toList()));
    }

    @Override
    public int getPageSize() {
        return delegate.getPageSize();
    }

    @Override
    public void setPageSize(int pageSize) {
        delegate.setPageSize(pageSize);
    }

    @Override
    public int getPageNumber() {
        return delegate.getPageNumber();
    }

    @Override
    public void setPageNumber(int pageNumber) {
        delegate.setPageNumber(pageNumber);
    }

    @Override
    public DataFilter<T2> getFilter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFilter(DataFilter<T2> filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SortOrder getOrder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOrder(SortOrder order) {
        throw new UnsupportedOperationException();
    }
}
