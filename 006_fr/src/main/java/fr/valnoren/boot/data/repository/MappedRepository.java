package fr.valnoren.boot.data.repository;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.util.Streams;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * A data repository used to convert the type of data provided by another data repository. This
 * repository will convert data provided by the delegate repository. Filters and order by specifications are converted
 * from the target data type to the source one.
 *
 * @param <T1> The type of data wrapped by the delegate data repository.
 * @param <T2> The converted type of data used by this data repository.
 */
@AllArgsConstructor
public final class MappedRepository<T1, T2> implements DataRepository<T2> {

    /**
     * The target data provider.
     */
    @NonNull
    private final DataRepository<T1> delegate;

    /**
     * The data filter converter.
     */
    private final Function<DataFilter<T2>, DataFilter<T1>> filterMapper;

    /**
     * The sort order converter.
     */
    private final Function<SortOrder<T2>, SortOrder<T1>> orderMapper;

    /**
     * The data converter.
     */
    private final Function<T1, T2> itemMapper;


    /**
     * Creates a new instance using the specified delegate and filter and data mappers.
     *
     * @param delegate Target data provider.
     * @param filterMapper The data filter converter.
     * @param orderMapper The sort order converter.
     */
    public MappedRepository(DataRepository<T1> delegate, @NonNull Function<DataFilter<T2>, DataFilter<T1>> filterMapper,
            Function<SortOrder<T2>, SortOrder<T1>> orderMapper) {

        // Without an itemMapper, items pass through unconverted, so the delegate's items must
        // already be T2 instances.
        this(delegate, filterMapper, orderMapper, null);
    }


    /**
     * Creates a new instance using the specified delegate and data converter.
     *
     * @param delegate Target data provider.
     * @param itemMapper The data converter.
     */
    public MappedRepository(DataRepository<T1> delegate, @NonNull Function<T1, T2> itemMapper) {

        // Without filter or order mappers, filters and orders reach the delegate unchanged, so
        // they must also be valid for T1.
        this(delegate, null, null, itemMapper);
    }


    /**
     * Creates a new instance which always delegates to the target provider without filtering, ordering or converting
     * its returned data.
     *
     * @param delegate Target data provider.
     */
    protected MappedRepository(DataRepository<T1> delegate) {

        // Here filters, orders and items all pass through unchanged.
        this(delegate, null, null, null);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public long countItems() {

        return this.delegate.countItems();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public long countItems(DataFilter<T2> filter) {

        return this.delegate.countItems(this.mapFilter(filter));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<T2> findItem(String id) {

        // Ids are passed unchanged, so both item types share the same id space.
        return this.delegate.findItem(id).map(this::mapItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<T2> findItem(DataFilter<T2> filter) {

        return this.delegate.findItem(this.mapFilter(filter)).map(this::mapItem);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List<T2> findItems() {

        return this.mapItems(this.delegate.findItems());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List<T2> findItems(DataFilter<T2> filter, SortOrder<T2> order, long skipCount, long takeCount) {

        // Skip and take counts are forwarded unchanged, so paging happens in the delegate before
        // conversion and page sizes stay the same.
        return this.mapItems(this.delegate.findItems(this.mapFilter(filter), this.mapOrder(order), skipCount, takeCount));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Stream<T2> stream() {

        // Conversion is lazy and runs once per element as the stream is consumed.
        return this.mapItems(this.delegate.stream());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Stream<T2> stream(DataFilter<T2> filter, SortOrder<T2> order) {

        return this.mapItems(this.delegate.stream(this.mapFilter(filter), this.mapOrder(order)));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public T2 saveItem(T2 item) {

        // There is no conversion from T2 back to T1, so saving works only without an itemMapper;
        // with one, this throws UnsupportedOperationException.
        if (this.itemMapper == null) {
            return (T2)this.delegate.saveItem((T1)item);
        } else {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteItem(@NonNull String id) {

        // Deleting by id needs no item conversion, so it works whatever mappers are set.
        this.delegate.deleteItem(id);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteItem(T2 item) {

        // Deleting an item follows the same rule as saving: it is only allowed when no itemMapper
        // is set.
        if (this.itemMapper == null) {
            this.delegate.deleteItem((T1)item);
        } else {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteAll() {

        this.delegate.deleteAll();
    }


    /**
     * Uses the data filter converter (if specified) to convert a target data filter to a source one.
     *
     * @param filter The target data filter to convert.
     *
     * @return The converted source data filter, if the data filter converter was specified, like the specified data
     * filter otherwise.
     */
    // The unchecked cast of '(DataFilter<T1>)' is safe since this else statement is only executed if filterMapper is null, in this case, filter the same type as DataFilter<T1>
    @SuppressWarnings("unchecked")
    private DataFilter<T1> mapFilter(DataFilter<T2> filter) {

        // A null filter is still passed to filterMapper when one is set, so the mapper decides
        // what "no filter" means.
        return (this.filterMapper != null) ? this.filterMapper.apply(filter) : (DataFilter<T1>)filter;
    }


    /**
     * Uses the sort order converter (if specified) to convert a target sort order to a source one.
     *
     * @param order The target sort order to convert.
     *
     * @return The converted source sort order, if the sort order converter was specified, like the specified sort order
     * otherwise.
     */
    // The unchecked cast of '(SortOrder<T1>)' is safe since this else statement is only executed if orderMapper is null, in this case, order the same type as SortOrder<T1>
    @SuppressWarnings("unchecked")
    private SortOrder<T1> mapOrder(SortOrder<T2> order) {

        // A null order is still passed to orderMapper when one is set, so the mapper decides what
        // "no order" means.
        return (this.orderMapper != null) ? this.orderMapper.apply(order) : (SortOrder<T1>)order;
    }


    /**
     * Uses the item converter (if specified) to convert a store object to a target one.
     *
     * @param item The target item to convert.
     *
     * @return The converted target item, if data converter was specified, like the specified item otherwise.
     */
    // The unchecked cast of '(T2)' is safe since this else statement is only executed if itemMapper is null, in this case, item the same type as T2
    @SuppressWarnings("unchecked")
    private T2 mapItem(T1 item) {

        return (this.itemMapper != null) ? this.itemMapper.apply(item) : (T2)item;
    }


    /**
     * Converts a stream of store objects to a stream a target type objects.
     *
     * @param items The stream of store objects to convert.
     *
     * @return The stream of converted target objects.
     */
    // The unchecked cast of '(Stream<T2>)' is safe since this else statement is only executed if itemMapper is null, in this case, stream the same type as Stream<T2>
    @SuppressWarnings("unchecked")
    private Stream<T2> mapItems(@NonNull Stream<T1> items) {

        // Without an itemMapper, the delegate's stream instance itself is returned.
        return (this.itemMapper != null) ? items.map(this::mapItem) : (Stream<T2>)items;
    }


    /**
     * Converts a list of store objects to a list a target type objects.
     *
     * @param items The list of store objects to convert.
     *
     * @return The list of converted target objects.
     */
    // The unchecked cast of '(List<T2>)' is safe since this else statement is only executed if itemMapper is null, in this case, items the same type as List<T2>
    @SuppressWarnings("unchecked")
    protected List<T2> mapItems(@NonNull List<T1> items) {

        // With an itemMapper a new list is built; without one, the delegate's own list is
        // returned.
        return (this.itemMapper != null) ? Streams.toList(items.stream().map(this::mapItem)) : (List<T2>)items;
    }
}
