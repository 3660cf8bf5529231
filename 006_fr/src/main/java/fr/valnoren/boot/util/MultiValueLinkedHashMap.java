package fr.valnoren.boot.util;

import java.util.LinkedHashMap;

import lombok.NonNull;

/**
 * {@link LinkedHashMap}-based {@link MultiValueMap} implementation.
 *
 * @param <K> the generic type for keys.
 * @param <V> the generic type for values.
 */
public class MultiValueLinkedHashMap<K, V> extends MultiValueMapAdapter<K, V> {

    private static final long serialVersionUID = 4255389844134615604L;

    /**
     * Initializes an empty {@code MultiValueLinkedHashMap} instance.
     */
    public MultiValueLinkedHashMap() {
        // Keys come back in the order they were first inserted.
        super(new LinkedHashMap<>());
    }

    /**
     * Initializes a {@code MultiValueLinkedHashMap} instance with the entries of the specified map. The capacity of the
     * new {@code MultiValueLinkedHashMap} will be of <code>multiValueMap.size() * 1.5</code>.
     *
     * @param multiValueMap a map to fill the created map.
     */
    public MultiValueLinkedHashMap(@NonNull MultiValueMap<K, V> multiValueMap) {
        // Same sizing as MultiValueHashMap: 10 keys give int 15. The capacity is set before the
        // lists are copied so the copy does not have to grow.
        this((int) (multiValueMap.size() * 1.5f));
        multiValueMap.forEach(this::addAll);
    }

    /**
     * Initializes a {@code MultiValueLinkedHashMap} instance with the specified capacity.
     *
     * @param capacity the initial capacity of the created {@code MultiValueLinkedHashMap}.
     */
    public MultiValueLinkedHashMap(int capacity) {
        super(new LinkedHashMap<>(capacity));
    }

}
