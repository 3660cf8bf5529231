/*
 * Serves a fixed list of items through a data source backed by an in-memory repository.
 */
package fr.valnoren.boot.data.source;

import fr.valnoren.boot.data.repository.InMemoryRepository;

import java.util.List;

public class InMemoryDataSource<T> extends RepositoryDataSource<T> {
    public InMemoryDataSource(List<? extends T> items) {
        super(new InMemoryRepository<>(items));
    }
}
