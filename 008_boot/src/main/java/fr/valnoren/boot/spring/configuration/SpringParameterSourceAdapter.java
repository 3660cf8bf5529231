/*
 * Exposes a Spring PropertyResolver as the application's parameter source.
 */
package fr.valnoren.boot.spring.configuration;

import fr.valnoren.boot.configuration.ParameterSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.env.PropertyResolver;

/**
 * Implementation d'une source de paramètres implémentée par Spring.
 *
 */
@RequiredArgsConstructor
public class SpringParameterSourceAdapter implements ParameterSource {
	/** Source de propriétés. */
	@NonNull
	private final PropertyResolver propertyResolver;

	@Override
	public <T> T getParameterValue(final String name, final Class<T> type, final T defaultValue) {
		// Spring converts the raw property to the requested type and returns defaultValue only
		// when the property is absent.
		return propertyResolver.getProperty(name, type, defaultValue);
	}
}
