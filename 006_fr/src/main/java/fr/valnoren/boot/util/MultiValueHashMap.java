package fr.valnoren.boot.util;

import java.util.HashMap;

import lombok.NonNull;

/**
 * {@link HashMap}-based {@link fr.valnoren.boot.util.MultiValueMap} implementation.
 *
 * @param <K> the generic type for keys.
 * @param <V> the generic type for values.
 */
public class MultiValueHashMap<K, V> extends MultiValueMapAdapter<K, V> {

    private static final long serialVersionUID = 4255389844134615605L;

    /**
     * Initializes an empty {@code MultiValueHashMap} instance.
     */
    public MultiValueHashMap() {
        // Key order follows HashMap, so iteration order is not defined.
        super(new HashMap<>());
    }

    /**
     * Initializes a {@code MultiValueHashMap} instance with the entries of the specified map. The capacity of the new
     * {@code MultiValueHashMap} will be of <code>multiValueMap.size() * 1.5</code>.
     *
     * @param multiValueMap a map to fill the created map.
     */
    public MultiValueHashMap(@NonNull MultiValueMap<K, V> multiValueMap) {
        // Truncated to int. For example 10 keys give 15, and HashMap rounds that up to a power of
        // two. An empty source gives 0.
        this((int) (multiValueMap.size() * 1.5f));
        multiValueMap.forEach(this::addAll);
    }

    /**
     * Initializes a {@code MultiValueHashMap} instance with the specified capacity.
     *
     * @param capacity the initial capacity of the created {@code MultiValueHashMap}.
     */
    public MultiValueHashMap(int capacity) {
        super(new HashMap<>(capacity));
    }

}
