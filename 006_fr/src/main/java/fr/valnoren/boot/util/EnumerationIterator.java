/*
 * Adapts an Enumeration to Iterator by reading elements directly from the wrapped enumeration.
 * remove keeps Iterator's default behaviour.
 */
package fr.valnoren.boot.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter(AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class EnumerationIterator<T> implements Iterator<T> {

    @NonNull
    private final Enumeration<T> delegate;

    @Override
    public boolean hasNext() {
        return getDelegate().hasMoreElements();
    }

    @Override
    public T next() {
        // Turns an exhausted enumeration into NoSuchElementException, as the Iterator contract
        // requires.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return getDelegate().nextElement();
    }

}
