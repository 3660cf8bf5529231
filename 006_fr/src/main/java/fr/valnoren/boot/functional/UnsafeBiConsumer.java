/*
 * Two-argument consumer allowed to throw a checked exception; toBiConsumer runs it through
 * UnsafeRunnable, so any Exception it throws surfaces as a Rethrowable.
 */
package fr.valnoren.boot.functional;

import java.util.function.BiConsumer;

import lombok.NonNull;

@FunctionalInterface
public interface UnsafeBiConsumer<T, U, E extends Exception> {

	public static <T, U, E extends Exception> BiConsumer<T, U> toBiConsumer(@NonNull final UnsafeBiConsumer<T, U, E> self) {
		return self.toBiConsumer();
	}

	public void accept(T first, U second) throws E;

	default BiConsumer<T, U> toBiConsumer() {
		return (value1, value2) -> UnsafeRunnable.toRunnable(() -> this.accept(value1, value2)).run();
	}
}
