package fr.valnoren.boot.util;

import java.util.stream.Stream;

/**
 * Represents an object that provides a {@link Stream}.
 *
 * @param <T> the generic type of the elements.
 */
@FunctionalInterface
public interface Streamable<T> {

    /**
     * Provides stream of elements.
     *
     * @return a {@code Stream} of elements.
     */
    Stream<T> stream();

}
