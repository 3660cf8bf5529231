/*
 * Function allowed to throw a checked exception; toFunction wraps each call in Result.lift and
 * returns a Result holding either the output or the caught Exception.
 */
package fr.valnoren.boot.functional;

import java.util.function.Function;

import lombok.NonNull;

@FunctionalInterface
public interface UnsafeFunction<I, O, E extends Exception> {

	public static <I, O, E extends Exception> Function<I, Result<O, E>> toFunction(@NonNull final UnsafeFunction<I, O, E> self) {
		return self.toFunction();
	}

	public O apply(I input) throws E;

	default Function<I, Result<O, E>> toFunction() {
		return input -> Result.lift(() -> this.apply(input)).get();
	}
}
