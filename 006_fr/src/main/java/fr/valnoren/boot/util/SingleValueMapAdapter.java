package fr.valnoren.boot.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Read-only view of a {@link MultiValueMap} that shows the first value of each key. The view follows
 * later changes of the multi-value map.
 *
 * @param <K> the generic type for keys.
 * @param <V> the generic type for values.
 */
@RequiredArgsConstructor
public class SingleValueMapAdapter<K, V> extends AbstractMap<K, V> {

    @NonNull
    private final MultiValueMap<K, V> delegate;

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public boolean containsKey(final Object key) {
        return this.delegate.containsKey(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(final Object key) {
        return this.delegate.getFirst((K) key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<>() {

            @Override
            public Iterator<Entry<K, V>> iterator() {
                // Each key gives one entry holding its first value, or null for an empty list.
                final Iterator<K> keys = SingleValueMapAdapter.this.delegate.keySet().iterator();
                return new Iterator<>() {

                    @Override
                    public boolean hasNext() {
                        return keys.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        final K key = keys.next();
                        return new SimpleImmutableEntry<>(key, SingleValueMapAdapter.this.delegate.getFirst(key));
                    }

                };
            }

            @Override
            public int size() {
                return SingleValueMapAdapter.this.delegate.size();
            }

        };
    }

}
