package fr.valnoren.boot.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adapts a {@code Map<K, List<V>>} to {@link MultiValueMap}. Every call goes to the wrapped map, so
 * it keeps that map's ordering and mutability.
 *
 * @param <K> the generic type for keys.
 * @param <V> the generic type for values.
 */
@RequiredArgsConstructor
public class MultiValueMapAdapter<K, V> implements MultiValueMap<K, V>, Serializable {

    private static final long serialVersionUID = 4255389844134615603L;

    @NonNull
    private final Map<K, List<V>> delegate;

    @Override
    public V getFirst(final K key) {
        // Null for a missing key and for a key whose list is empty.
        final List<V> values = this.delegate.get(key);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    @Override
    public void add(final K key, final V value) {
        this.delegate.computeIfAbsent(key, k -> new ArrayList<>(1)).add(value);
    }

    @Override
    public void addAll(@NonNull final K key, @NonNull final List<? extends V> values) {
        this.delegate.computeIfAbsent(key, k -> new ArrayList<>(values.size())).addAll(values);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
        return this.delegate.containsKey(key);
    }

    @Override
    public boolean containsValue(final Object value) {
        return this.delegate.containsValue(value);
    }

    @Override
    public List<V> get(final Object key) {
        return this.delegate.get(key);
    }

    @Override
    public List<V> put(final K key, final List<V> value) {
        return this.delegate.put(key, value);
    }

    @Override
    public List<V> remove(final Object key) {
        return this.delegate.remove(key);
    }

    @Override
    public void putAll(@NonNull final Map<? extends K, ? extends List<V>> map) {
        this.delegate.putAll(map);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public Set<K> keySet() {
        return this.delegate.keySet();
    }

    @Override
    public Collection<List<V>> values() {
        return this.delegate.values();
    }

    @Override
    public Set<Entry<K, List<V>>> entrySet() {
        return this.delegate.entrySet();
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal to any map holding the same key-list pairs, as the Map contract asks.
        return this == obj || this.delegate.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }

}
