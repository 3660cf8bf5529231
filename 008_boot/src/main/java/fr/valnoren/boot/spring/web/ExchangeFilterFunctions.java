package fr.valnoren.boot.spring.web;

import java.util.Objects;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

/**
 * The set of useful {@linkplain ExchangeFilterFunction filter functions}.
 */
@UtilityClass
public class ExchangeFilterFunctions {

	/**
	 * The no-op filter.
	 */
	public static final ExchangeFilterFunction IDENTITY = (request, next) -> next.exchange(request);

	/**
	 * Combines the given non-null filter functions, in order, into a single one.
	 *
	 * @param exchangeFilterFunctions The exchange filter functions.
	 * @return The resulting filter function, or {@code null} if none was given.
	 */
	public static ExchangeFilterFunction combine(@NonNull final ExchangeFilterFunction... exchangeFilterFunctions) {
		// Null entries are dropped. The first filter given is outermost and sees the request
		// first. Returns null, not IDENTITY, when no filter remains, e.g. combine(null, null).
		return Stream.of(exchangeFilterFunctions)
				.filter(Objects::nonNull)
				.reduce(ExchangeFilterFunction::andThen)
				.orElse(null);
	}
}
