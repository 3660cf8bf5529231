package fr.valnoren.boot.spring.convert;

import fr.valnoren.boot.convert.ConversionException;
import fr.valnoren.boot.convert.ConversionService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.ConversionFailedException;

/**
 * Adaptateur de convertisseur de service assurant la conversion d'un convertisseur Spring vers un convertisseur utilisé par l'application.
 *
 */
@RequiredArgsConstructor
public final class ConversionServiceAdapter implements ConversionService {
	/** Convertisseur Spring. */
	@NonNull
	private final org.springframework.core.convert.ConversionService delegate;

	@Override
	public <T> T convert(final Object source, @NonNull final Class<T> targetType) {
		try {
			return delegate.convert(source, targetType);
		} catch (final ConversionFailedException ex) {
			// Only ConversionFailedException is translated, keeping the value and both classes;
			// other Spring exceptions, such as a missing converter, pass through unchanged.
			throw new ConversionException(ex.getValue(), ex.getSourceType().getType(), ex.getTargetType().getType());
		}
	}
}
