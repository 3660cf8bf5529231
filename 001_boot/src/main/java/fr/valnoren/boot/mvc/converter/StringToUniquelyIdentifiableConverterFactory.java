/*
 * Spring converter factory that turns a string id into a UniquelyIdentifiable via the DataProvider
 * for the target type. The provider is fetched in the constructor, so the lookup runs when
 * getConverter is called.
 */
package fr.valnoren.boot.mvc.converter;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.data.DataProvider;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

public final class StringToUniquelyIdentifiableConverterFactory implements ConverterFactory<String, UniquelyIdentifiable<?>> {

	public static final class StringToModelConverter<T extends UniquelyIdentifiable<?>> implements Converter<String, T> {

		@Autowired
		private final DataProvider<T> provider;

		public StringToModelConverter(Class<T> type) {
			this.provider = Component.get(DataProvider.class, type);
		}

		@Override
		public T convert(String source) {
			// An empty string gives null; an id the provider cannot find throws
			// NoSuchElementException.
			return !source.isEmpty() ? provider.findItem(source).orElseThrow() : null;
		}
	}

	@Override
	public <T extends UniquelyIdentifiable<?>> Converter<String, T> getConverter(Class<T> targetType) {
		return new StringToModelConverter<>(targetType);
	}
}
