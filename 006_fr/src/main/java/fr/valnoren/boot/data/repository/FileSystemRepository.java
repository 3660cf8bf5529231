package fr.valnoren.boot.data.repository;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.ListSorter;
import fr.valnoren.boot.data.filtering.PredicateBuilder;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.serialization.ObjectSerializer;
import fr.valnoren.boot.serialization.SimpleObjectSerializer;
import fr.valnoren.boot.util.Streams;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * An item repository using a file system to store stored item. Each item is stored in a separate file, serialized
 * using the boot serialization framework.
 *
 * @param <T> The type of items to store.
 */
public class FileSystemRepository<T extends Serializable, I extends Serializable> implements DataRepository<T> {

    /**
     * The static object serializer used to deserialize items.
     */
    private static final ObjectSerializer SERIALIZER = new SimpleObjectSerializer();

    /**
     * The path to the directory containing item files.
     */
    private final Path path;


    /**
     * Creates a new repository using the specified directory to store stored item. The directory will be created if it
     * doesn't exist.
     *
     * @param path Path to the directory containing item files. This directory must be accessible with Read and Write
     * privileges.
     * @throws IOException If the target directory doesn't exist and cannot be created.
     */
    public FileSystemRepository(@NonNull Path path) throws IOException {

        // Checking first leaves an existing directory untouched; createDirectories also creates
        // missing parents, and fails with an IOException if the path exists but is not a
        // directory.
        if (!Files.isDirectory(path)) {
            Files.createDirectories(path);
        }

        this.path = path;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<T> findItem(String id) {
        Path path = this.getItemPath(id);

        // A missing item file gives an empty result, not an error; a file that exists but cannot
        // be loaded throws Rethrowable.
        return Files.exists(path) ? Optional.of(this.loadItem(path)) : Optional.empty();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public long countItems(DataFilter<T> filter) {

        try {
            // Without a filter, directory entries are counted without deserializing them, so each
            // entry counts as one item.
            try (Stream<?> entries = (filter != null) ? this.stream(filter, null) : Files.list(this.path)) {
                return entries.count();
            }
        } catch (Exception ex) {
            throw new Rethrowable(ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Stream<T> stream(DataFilter<T> filter, SortOrder<T> order) {
        try {
            // Items are deserialized lazily as the stream is consumed, so a load failure surfaces
            // as Rethrowable from the terminal operation rather than here.
            Stream<T> items = Files.list(this.path).map(this::loadItem);

            // Filter.
            if (filter != null) {
                items = items.filter(filter.getExpression().accept(new PredicateBuilder<>()));
            }

            // Order.
            if (order != null) {
                // Sorting has to load every matching item before the first one is returned.
                items = items.sorted((Comparator<? super T>) ListSorter.toComparator(order));
            }

            return items;

        } catch (IOException ex) {
            throw new Rethrowable(ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List<T> findItems(DataFilter<T> filter, SortOrder<T> order, long skipCount, long takeCount) {

        // Paging applies after filtering and sorting; a negative takeCount makes limit throw
        // IllegalArgumentException.
        try (Stream<T> items = this.stream(filter, order)) {
            return Streams.toList(items.skip(skipCount).limit(takeCount));
        }
    }


    /**
     * Loads item from the specified path.
     *
     * @param path Path to the item file.
     * @return The loaded item.
     */
    private T loadItem(Path path) {

        try {
            return (T)SERIALIZER.load(path, Object.class);

        } catch (IOException ex) {
            throw new Rethrowable(ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public T saveItem(@NonNull T item) {

        try {
            // The file name comes from the item's id, the same name that findItem and deleteItem
            // resolve for that id.
            SERIALIZER.save(this.getItemPath(item), item);

            return item;

        } catch (IOException ex) {
            throw new Rethrowable(ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteItem(@NonNull String id) {

        try {
            // Deleting an id with no file throws NoSuchFileException, which is wrapped in
            // Rethrowable.
            Files.delete(this.getItemPath(id));

        } catch (IOException ex) {
            throw new Rethrowable(ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteItem(@NonNull T item) {

        this.deleteItem(this.getItemId(item));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteAll() {

        try {
            FilePaths.deleteContentFiles(this.path);

        } catch (IOException ex) {
            throw new Rethrowable(ex);
        }
    }


    /**
     * Gets the path to the file of the to the item with the specified identifier.
     *
     * @param id Identifier of the item to get file for.
     * @return Path to the item's file.
     */
    private Path getItemPath(String id) {

        // Every lookup, save and delete passes the id through normalizeName, so the same id always
        // maps to the same file.
        return this.path.resolve(FilePaths.normalizeName(id));
    }


    /**
     * Gets the path to the file of the to the specified item.
     *
     * @param item Item to get file for.
     * @return Path to item's file.
     */
    private Path getItemPath(T item) {

        return this.getItemPath(this.getItemId(item));
    }
}
