/*
 * Converts an Identifiable to its id string; a null source gives null instead of throwing.
 */
package fr.valnoren.boot.mvc.converter;

import fr.valnoren.boot.convert.Converter;
import fr.valnoren.boot.identity.Identifiable;

public final class IdentifiableToStringConverter implements fr.valnoren.boot.convert.Converter<Identifiable, String> {

	@Override
	public String convert(Identifiable source) {
		return source != null ? source.getId() : null;
	}
}
