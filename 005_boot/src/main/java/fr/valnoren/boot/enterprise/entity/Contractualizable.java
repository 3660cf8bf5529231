package fr.valnoren.boot.enterprise.entity;

import fr.valnoren.boot.identity.Auditable;

/**
 * <p>
 * "Subcontractable" {@link Entity}.
 * </p>
 * 
 * <p>
 * A Contractable is either a listing or a contract, i.e. both "contract offers" and "contracts".
 * </p>
 */
public interface Contractualizable extends Auditable, DomainEntity {
	/**
	 * <p>
	 * Returns the "Contractable" type id
	 * </p>
	 * 
	 * @return the "Contractable" type id.
	 */
	public String getType();

	/**
	 * <p>
	 * Returns the parent contract Uid.
	 * </p>
	 * 
	 * @return the parent contract Uid or {@code null} if none.
	 */
	public String getParentUid();

	/**
	 * <p>
	 * Returns the category Uid.
	 * </p>
	 * 
	 * @return the category Uid or {@code null} if none.
	 */
	public String getCategory();
}
