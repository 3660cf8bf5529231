package fr.valnoren.boot.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helpers that return new maps and leave their arguments unchanged. Built maps keep insertion
 * order and accept null keys and values, unlike Map.of.
 */
@UtilityClass
public class Maps {

    public static <K, V> Entry<K, V> entry(final K key, final V value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(@NonNull final Entry<? extends K, ? extends V>... entries) {
        // A key listed twice keeps its first position and its last value.
        final Map<K, V> result = new LinkedHashMap<>();
        for (final Entry<? extends K, ? extends V> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(result);
    }

    public static <K, V> Map<K, V> of(final K k, final V v) {
        return ofEntries(entry(k, v));
    }

    public static <K, V> Map<K, V> of(final K k1, final V v1, final K k2, final V v2) {
        return ofEntries(entry(k1, v1), entry(k2, v2));
    }

    public static <K, V> Map<K, V> of(final K k1, final V v1, final K k2, final V v2, final K k3, final V v3) {
        return ofEntries(entry(k1, v1), entry(k2, v2), entry(k3, v3));
    }

    public static <K, V> Map<K, V> of(final K k1, final V v1, final K k2, final V v2, final K k3, final V v3,
            final K k4, final V v4) {
        return ofEntries(entry(k1, v1), entry(k2, v2), entry(k3, v3), entry(k4, v4));
    }

    public static <K, V> Map<K, V> of(final K k1, final V v1, final K k2, final V v2, final K k3, final V v3,
            final K k4, final V v4, final K k5, final V v5) {
        return ofEntries(entry(k1, v1), entry(k2, v2), entry(k3, v3), entry(k4, v4), entry(k5, v5));
    }

    public static <K, V> Map<K, V> concat(@NonNull final Map<? extends K, ? extends V> self,
            @NonNull final Map<? extends K, ? extends V> map) {
        // Keys of self come first; a key found in both takes the value of map.
        final Map<K, V> result = new LinkedHashMap<>(self);
        result.putAll(map);
        return Collections.unmodifiableMap(result);
    }

    public static <K, V> Map<K, V> exclude(@NonNull final Map<K, V> self, @NonNull final Collection<?> keys) {
        final Map<K, V> result = new LinkedHashMap<>(self);
        result.keySet().removeAll(keys);
        return Collections.unmodifiableMap(result);
    }

    public static <K, V> Map<V, K> transpose(@NonNull final Map<K, V> self) {
        // Values become keys. When several keys share a value, the first one in iteration order
        // is kept.
        final Map<V, K> result = new LinkedHashMap<>();
        for (final Entry<K, V> entry : self.entrySet()) {
            result.putIfAbsent(entry.getValue(), entry.getKey());
        }
        return Collections.unmodifiableMap(result);
    }

    public static <K, V> Optional<K> findKey(@NonNull final Map<K, V> self, final V value) {
        // The first key whose value equals the given one, in iteration order.
        return self.entrySet().stream().filter(entry -> Objects.equals(entry.getValue(), value)).map(Entry::getKey)
                .findFirst();
    }

    @SafeVarargs
    public static <T> Map<T, Integer> createIndex(@NonNull final T... elements) {
        // Maps each element to its position; a repeated element keeps its first position.
        final Map<T, Integer> result = new LinkedHashMap<>();
        for (int i = 0; i < elements.length; ++i) {
            result.putIfAbsent(elements[i], i);
        }
        return Collections.unmodifiableMap(result);
    }

    public static <K, V> Map<K, V> zip(@NonNull final List<? extends K> keys, @NonNull final List<? extends V> values,
            final boolean lenient) {
        // Pairs keys and values by position, in key order. When lenient, lists of different sizes
        // are paired up to the shorter one; otherwise a size mismatch is rejected.
        if (!lenient && keys.size() != values.size()) {
            throw new IllegalArgumentException("Key and value counts differ (" + keys.size() + " and " + values.size() + ").");
        }
        final Map<K, V> result = new LinkedHashMap<>();
        final int size = Math.min(keys.size(), values.size());
        for (int i = 0; i < size; ++i) {
            result.put(keys.get(i), values.get(i));
        }
        return result;
    }

}
