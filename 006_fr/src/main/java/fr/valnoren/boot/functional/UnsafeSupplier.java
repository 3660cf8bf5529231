/*
 * Supplier allowed to throw a checked exception; toSupplier delegates to Result.lift, so each get
 * returns a Result holding either the value or the caught Exception.
 */
package fr.valnoren.boot.functional;

import java.util.function.Supplier;

import lombok.NonNull;

@FunctionalInterface
public interface UnsafeSupplier<T, E extends Exception> {

	public static <T, E extends Exception> Supplier<Result<T, E>> toSupplier(@NonNull final UnsafeSupplier<T, E> self) {
		return self.toSupplier();
	}

	public T get() throws E;

	default Supplier<Result<T, E>> toSupplier() {
		return Result.lift(this);
	}
}
