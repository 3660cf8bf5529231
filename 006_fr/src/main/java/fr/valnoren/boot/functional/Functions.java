/*
 * Static helpers that fix one argument of a two-argument function or consumer, chain two
 * functions, or pick between two values by a boolean.
 */
package fr.valnoren.boot.functional;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Functions {

	/**
	 * Fixes the first argument: curry((a, b) -> a - b, 10).apply(3) gives 10 - 3 = 7.
	 */
	public static <I, T, O> Function<I, O> curry(final BiFunction<T, I, O> f, final T value) {
		return input -> f.apply(value, input);
	}

	/**
	 * Fixes the second argument instead: curryRight((a, b) -> a - b, 10).apply(3) gives 3 - 10 =
	 * -7.
	 */
	public static <I, T, O> Function<I, O> curryRight(final BiFunction<I, T, O> f, final T value) {
		return input -> f.apply(input, value);
	}

	public static <I, T> Consumer<I> bind(final BiConsumer<T, I> f, final T value) {
		return input -> f.accept(value, input);
	}

	public static <I, T> Consumer<I> bindRight(final BiConsumer<I, T> f, final T value) {
		return input -> f.accept(input, value);
	}

	/**
	 * Applies f to the input first, then g to f's result.
	 */
	public static <T1, T2, T3> Function<T1, T3> compose(final Function<T1, T2> f, final Function<T2, T3> g) {
		return value -> g.apply(f.apply(value));
	}

	/**
	 * A null Boolean passed to the returned function throws NullPointerException when it is
	 * unboxed.
	 */
	public static <T> Function<Boolean, T> either(final T consequence, final T alternative) {
		return condition -> condition ? consequence : alternative;
	}

	@FunctionalInterface
	interface Conditional<T> {

		public T evaluate(boolean condition);

	}

}
