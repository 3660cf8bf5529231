/*
 * Converts a UniquelyIdentifiable to the string form of its uid; a uid of 42 becomes "42", while a
 * null object or uid gives null.
 */
package fr.valnoren.boot.mvc.converter;

import fr.valnoren.boot.convert.Converter;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

import java.io.Serializable;

public final class UniquelyIdentifiableToStringConverter implements fr.valnoren.boot.convert.Converter<UniquelyIdentifiable<?>, String> {

	@Override
	public String convert(UniquelyIdentifiable<?> source) {
		Serializable uid = source != null ? source.getUid() : null;
		return uid != null ? uid.toString() : null;
	}
}
