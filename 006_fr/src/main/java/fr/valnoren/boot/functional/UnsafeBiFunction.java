/*
 * Two-argument function allowed to throw a checked exception; toBiFunction turns it into a
 * BiFunction returning a Result, so any thrown Exception becomes an error Result instead of
 * propagating.
 */
package fr.valnoren.boot.functional;

import java.util.function.BiFunction;

import lombok.NonNull;

@FunctionalInterface
public interface UnsafeBiFunction<I1, I2, O, E extends Exception> {

	public static <I1, I2, O, E extends Exception> BiFunction<I1, I2, Result<O, E>> toBiFunction(@NonNull final UnsafeBiFunction<I1, I2, O, E> self) {
		return self.toBiFunction();
	}

	public O apply(I1 input1, I2 input2) throws E;

	public default BiFunction<I1, I2, Result<O, E>> toBiFunction() {
		return (input1, input2) -> Result.lift(() -> this.apply(input1, input2)).get();
	}
}
