package fr.valnoren.boot.functional;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class Optionals {

	/**
	 * Returns first when it holds a value, else the optional the supplier gives. The supplier is
	 * only called when first is empty.
	 */
	public static <T> Optional<T> or(@NonNull final Optional<T> first,
			@NonNull final Supplier<? extends Optional<? extends T>> second) {
		return first.or(second);
	}

}
