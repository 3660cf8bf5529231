package fr.valnoren.boot.enterprise.entity;

/**
 * <p>
 * {@link Entity} within an application domain.
 * </p>
 * 
 * <p>
 * As the {@link Identifiable id} is immutable, it is an <em>unique</em> application business id. This is the typical case of some data brought by an application service provider.
 * </p>
 */
public interface DomainEntity extends ApplicationEntity {
	/**
	 * <p>
	 * Returns the unique, <em>immutable</em> business id for the application domain.
	 * </p>
	 * 
	 * @return the immutable business id for the application domain.
	 */
	public String getDomainId();
}
