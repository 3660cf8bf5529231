/*
 * Represents anything that can supply its elements as a Stream.
 */
package fr.valnoren.boot.data;

import java.util.stream.Stream;

@FunctionalInterface
public interface Streamable<T>
{
	Stream<T> stream();
}
