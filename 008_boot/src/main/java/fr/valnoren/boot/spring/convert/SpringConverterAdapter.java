package fr.valnoren.boot.spring.convert;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Adaptateur de convertisseur de Spring vers un convertisseur utilisé par l'application.
 *
 * @param <S> Type en entrée.
 * @param <T> Type en sortie.
 */
@RequiredArgsConstructor
public abstract class SpringConverterAdapter<S, T> implements Converter<S, T> {
	/** Convertisseur. */
	@NonNull
	private final fr.valnoren.boot.convert.Converter<S, T> delegate;

	/**
	 * Null handling and any exception are left entirely to the delegate; nothing is caught or
	 * changed here.
	 */
	@Override
	public T convert(final S source) {
		return delegate.convert(source);
	}
}
