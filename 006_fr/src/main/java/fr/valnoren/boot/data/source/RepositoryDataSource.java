/*
 * Pages through a repository using a mutable filter, sort order, page size and one-based page
 * number. Counting applies only the filter, while fetching turns the page number into a skip
 * offset.
 */
package fr.valnoren.boot.data.source;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class RepositoryDataSource<T> implements DataSource<T> {
    @NonNull
    private final DataRepository<T> repository;
    @Getter
    @Setter
    private DataFilter<T> filter;
    @Getter
    @Setter
    private SortOrder order;
    @Getter
    @Setter
    private int pageSize = DEFAULT_PAGE_SIZE;
    @Getter
    @Setter
    private int pageNumber = 1;

    public RepositoryDataSource(@NonNull DataRepository<T> repository) {
        this.repository = repository;
    }

    @Override
    public long getItemCount() {
        return repository.countItems(filter);
    }

    @Override
    public List<T> getItems() {
        // Page numbers start at 1, so with a page size of 20, page 3 skips (3-1)*20 = 40 items;
        // the cast to long before multiplying keeps large offsets from overflowing int.
        return repository.findItems(filter, order, (long) (pageNumber - 1) * pageSize, pageSize);
    }
}
