package fr.valnoren.boot.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * {@code PartitionedIterator} is a {@link java.util.Iterator} implementation that divides an {@code Iterator} into
 * sub-lists of the same size. The last partition may be smaller than the others.
 *
 * @param <T> the generic type of the elements.
 * @see java.util.Iterator
 */
@Getter(AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class PartitionedIterator<T> implements Iterator<List<T>> {

    @NonNull
    private final Iterator<T> delegate;

    /**
     * Each next consumes at most this many elements from the delegate.
     */
    private final int partitionLength;

    private List<T> partition;

    @Override
    public boolean hasNext() {
        return getDelegate().hasNext();
    }

    @Override
    public List<T> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        preparePartition();
        // A new list on every call, so lists returned earlier are never changed later.
        return partition;
    }

    private void preparePartition() {
        partition = new ArrayList<>(getPartitionLength());
        // Stops at the end of the delegate, so only the last partition can be short.
        while (getDelegate().hasNext() && partition.size() < getPartitionLength()) {
            partition.add(getDelegate().next());
        }
    }

}
