/*
 * Single-argument consumer allowed to throw a checked exception; toConsumer runs it through
 * UnsafeRunnable, so any Exception it throws reaches the caller wrapped in a Rethrowable.
 */
package fr.valnoren.boot.functional;

import java.util.function.Consumer;

import lombok.NonNull;

@FunctionalInterface
public interface UnsafeConsumer<T, E extends Exception> {

	public static <T, E extends Exception> Consumer<T> toConsumer(@NonNull final UnsafeConsumer<T, E> self) {
		return self.toConsumer();
	}

	public void accept(T value) throws E;

	default Consumer<T> toConsumer() {
		return value -> UnsafeRunnable.toRunnable(() -> this.accept(value)).run();
	}
}
