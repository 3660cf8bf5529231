/*
 * Caches items as parameters of an observable parameter context, keyed by item id.
 * computeItemIfAbsent reads the parameter and calls the supplier only when it is null, then stores
 * the result. resetItem writes null so the next compute recomputes, and reset clears every
 * parameter of the context, not only those this cache wrote. stream reads back the value of each
 * parameter name.
 */
package fr.valnoren.boot.data.cache;

import fr.valnoren.boot.configuration.ObservableParameterContext;
import fr.valnoren.boot.data.DataCache;

import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * {@link DataCache} implementation based on a {@link ObservableParameterContext parameter context}.
 * 
 * @param <T> the type of stored data
 */
@AllArgsConstructor
public class ParameterContextDataCache<T> implements DataCache<T> {
	// ==================================================================
	private @NonNull final ObservableParameterContext parameterContext;
	// ==================================================================
	@Override
	public T computeItemIfAbsent(final String id, final Supplier<T> supplier) {
		// Unchecked cast: a parameter of another type only fails later, as a ClassCastException
		// where the caller uses it.
		@SuppressWarnings("unchecked")
		T value = (T) parameterContext.getParameterValue(id);
		// Null means both never computed and reset; a supplier that returns null is stored as null
		// and runs again on the next call.
		if (value == null) {
			value = supplier.get();
			parameterContext.setParameterValue(id, value);
		}
		return value;
	}
	// ==================================================================
	@Override
	public void resetItem(final String id) {
		// Writing null is enough for the next computeItemIfAbsent to treat this id as absent and
		// call its supplier.
		parameterContext.setParameterValue(id, null);
	}
	// ==================================================================
	@Override
	public void reset() {
		// Clears the whole context, so any other parameters kept in it are lost too.
		parameterContext.clearParameters();
	}
	// ==================================================================
	@Override
	public Stream<T> stream() {
		return parameterContext.getParameterNames().stream().map(name -> {
			// A name whose value is null gives a null element in the stream.
			@SuppressWarnings("unchecked")
			final T parameterValue = (T) parameterContext.getParameterValue(name);
			return parameterValue;
		});
	}
	// ==================================================================
}
