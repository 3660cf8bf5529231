package fr.valnoren.boot.enterprise.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

import java.io.Serializable;

/**
 * <p>
 * Generic Business {@link Entity}.
 * </p>
 * 
 * <p>
 * The {@link Entity} business id is <em>mutable</em>.
 * </p>
 */
public interface Entity extends Serializable, UniquelyIdentifiable<String>, Nameable {
	/**
	 * <p>
	 * Returns the "Entity" type id
	 * </p>
	 * 
	 * @return the "Entity" type id.
	 */
	@JsonIgnore
	public default String getTypeId() {
		// Uses the runtime class's simple name, so subclasses and proxies report their own name,
		// and anonymous classes report an empty string.
		return getClass().getSimpleName();
	}
}
