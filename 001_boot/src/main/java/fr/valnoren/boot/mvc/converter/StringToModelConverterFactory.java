/*
 * Spring converter factory that turns a string id into a Model by looking it up in the
 * DataProvider registered for the target type. Each getConverter call builds a new converter.
 */
package fr.valnoren.boot.mvc.converter;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.data.DataProvider;
import fr.valnoren.boot.mvc.Model;

import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

public final class StringToModelConverterFactory implements ConverterFactory<String, Model> {

	@RequiredArgsConstructor
	public static final class StringToModelConverter<M extends Model> implements Converter<String, M> {

		private final Class<M> type;
		/**
		 * Fetched on first conversion and then cached in this converter.
		 */
		private DataProvider<M> provider;

		public DataProvider<M> getProvider() {
			if (provider == null) {
				provider = Component.get(DataProvider.class, type);
			}
			return provider;
		}

		@Override
		public M convert(String source) {
			// An empty string gives null, an unknown id throws NoSuchElementException, and a null
			// source throws NullPointerException.
			return !source.isEmpty() ? getProvider().findItem(source).orElseThrow() : null;
		}
	}

	@Override
	public <M extends Model> Converter<String, M> getConverter(Class<M> targetType) {
		return new StringToModelConverter<>(targetType);
	}
}
