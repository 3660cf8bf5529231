package fr.valnoren.boot.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * {@code MultiValueMap} is a refactoring of {@link java.util.Map} interface intended for "multi-maps", that is to say
 * a map that stores a list of values for a given key.
 * <br>
 * <br>There are some default methods for convenience purposes.
 */
public interface MultiValueMap<K, V> extends Map<K, List<V>> {

    static <K, V> MultiValueMap<K, V> empty() {
        // Backed by an immutable empty map.
        return new MultiValueMapAdapter<>(Collections.emptyMap());
    }

    static <K, V> MultiValueMap<K, V> of(K k, V v) {
        // Each key is tied to a read-only list holding one value.
        return new MultiValueMapAdapter<>(Maps.of(k, Lists.of(v)));
    }

    static <K, V> MultiValueMap<K, V> of(K k1, V v1, K k2, V v2) {
        return new MultiValueMapAdapter<>(Maps.of(k1, Lists.of(v1), k2, Lists.of(v2)));
    }

    static <K, V> MultiValueMap<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        return new MultiValueMapAdapter<>(Maps.of(k1, Lists.of(v1), k2, Lists.of(v2), k3, Lists.of(v3)));
    }

    static <K, V> MultiValueMap<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        return new MultiValueMapAdapter<>(Maps.of(k1, Lists.of(v1), k2, Lists.of(v2), k3, Lists.of(v3), k4, Lists.of(v4)));
    }

    static <K, V> MultiValueMap<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
        return new MultiValueMapAdapter<>(Maps.of(k1, Lists.of(v1), k2, Lists.of(v2), k3, Lists.of(v3), k4, Lists.of(v4), k5, Lists.of(v5)));
    }

    static <K, V> Entry<K, List<V>> entry(K key, V value) {
        // The value is wrapped in a read-only list holding one element, matching the entry shape
        // ofEntries expects.
        return new AbstractMap.SimpleEntry<>(key, Lists.of(value));
    }

    @SafeVarargs
    static <K, V> MultiValueMap<K, V> ofEntries(Entry<K, List<V>>... entries) {
        return new MultiValueMapAdapter<>(Maps.ofEntries(entries));
    }

    /**
     * Wraps the map that is passed in, so keys and lists keep its behaviour.
     */
    static <K, V> MultiValueMap<K, V> fromMap(@NonNull Map<K, List<V>> map) {
        return new MultiValueMapAdapter<>(map);
    }

    static <K, V> MultiValueMap<K, V> fromSingleValuedMap(@NonNull Map<? extends K, ? extends V> map) {
        // A linked map keeps the source's iteration order. Each value becomes the first entry of
        // its key's list.
        MultiValueMap<K, V> result = new MultiValueLinkedHashMap<>(map.size());
        for (Entry<? extends K, ? extends V> e : map.entrySet()) {
            result.add(e.getKey(), e.getValue());
        }
        return result;
    }

    V getFirst(K key);

    void add(K key, V value);

    void addAll(@NonNull K key, @NonNull List<? extends V> values);

    /**
     * Provides a {@code Stream} modeled on the entry set of this {@code MultiValueMap}. Key-values pairs will be
     * flattened in the returned stream: for a {@code MultiValueMap} backed by a {@code HashMap} like of:
     *
     * <pre>{@code
     * Map<String, List<String>> map = new HashMap<>();
     * map.put("key1", Arrays.asList("value1", "value2"));
     * }</pre>
     *
     * the {@code Stream} returned by the method call will contains two elements in the set, {@code ["key1", "value1"]}
     * and {@code ["key1", "value2"]}.
     *
     * @return a {@code Stream} providing the entries of this {@code MultiValueMap}.
     */
    default Stream<Entry<K, V>> flatEntries() {
        // A key whose list is empty adds nothing to the stream.
        return entrySet().stream()
                .flatMap(entry -> entry.getValue().stream()
                        .map(value -> new AbstractMap.SimpleEntry<>(entry.getKey(), value)));
    }

    default Map<K, V> toSingleValueMap() {
        return new SingleValueMapAdapter<>(this);
    }

}
