/*
 * Converts a value to an expected type only when needed, through a ConversionService taken from
 * Component when the interface is first initialized.
 */
package fr.valnoren.boot.reflection;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;

public interface BeanValueConverter {

	ConversionService conversionService = Component.get(ConversionService.class);

	default Object convertIfNecessary(Object value, Class<?> expectedValueType) {
		// Null passes through unchanged, and an int.class target still converts an Integer, since
		// primitives are never assignable from wrappers.
		return value != null && !expectedValueType.isAssignableFrom(value.getClass()) ? conversionService.convert(value, expectedValueType) : value;
	}
}
