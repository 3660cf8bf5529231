package fr.valnoren.boot.enterprise.entity;

import fr.valnoren.boot.identity.Identifiable;

/**
 * <p>
 * {@link Entity} with an <em>immutable</em> application id.
 * </p>
 * 
 * <p>
 * As the {@link Identifiable id} is immutable, it is an <em>unique</em> application business id.
 * </p>
 */
public interface ApplicationEntity extends Entity, Identifiable {
	/**
	 * <p>
	 * Returns the unique, <em>immutable</em> business id for an application.
	 * </p>
	 * 
	 * @return the immutable application id.
	 */
	public String getApplicationId();
}
