package fr.valnoren.boot.enterprise.entity;

import fr.valnoren.boot.identity.UniquelyIdentifiable;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * <p>
 * Enterprise Tender {@link Entity}.
 * </p>
 */
public interface Tender extends Entity {
	/**
	 * <p>
	 * Returns the contractor for that locality.
	 * </p>
	 * 
	 * @return the contractor for that locality.
	 */
	public Contact getContractor();

	/**
	 * <p>
	 * Returns the set of co-contractors.
	 * </p>
	 * 
	 * @return the set of co-contractors.
	 */
	public List<Contact> getCoContractors();

	/**
	 * <p>
	 * Returns the set of subcontractors for a contractor.
	 * </p>
	 * 
	 * @param contractorId the contractor id.
	 * 
	 * @return the set of subcontractors.
	 */
	public List<Contact> getSubcontractors(String contractorId);

	/**
	 * <p>
	 * Returns the set of subcontractors for all contractors.
	 * </p>
	 * 
	 * @return the set of subcontractors.
	 */
	public List<Contact> getSubcontractors();

	/**
	 * <p>
	 * Returns the co-contractor with a given uid.
	 * </p>
	 * 
	 * @param uid the uid.
	 * 
	 * @return the co-contractor with that given uid or {@link Optional#empty} if not found.
	 */
	public default Optional<Contact> findCoContractor(@NonNull final String uid) {
		// Looks only among getCoContractors(), and returns an empty Optional when no co-contractor
		// has that uid.
		return UniquelyIdentifiable.find(uid, getCoContractors());
	}

	/**
	 * <p>
	 * Returns the subcontractor with a given uid for another contractor.
	 * </p>
	 * 
	 * @param contractorUid the contractor uid.
	 * @param uid the subcontractor uid.
	 * 
	 * @return the subcontractor with that given uid or {@link Optional#empty} if not found.
	 */
	public default Optional<Contact> findSubcontractor(@NonNull final String contractorUid, @NonNull final String uid) {
		// Only the given contractor's subcontractors are searched. contractorUid is passed as the
		// contractorId argument of getSubcontractors.
		return UniquelyIdentifiable.find(uid, getSubcontractors(contractorUid));
	}

	/**
	 * <p>
	 * Returns the subcontractor with a given uid.
	 * </p>
	 * 
	 * @param uid the subcontractor uid.
	 * 
	 * @return the subcontractor with that given uid or {@link Optional#empty} if not found.
	 */
	public default Optional<Contact> findSubcontractor(@NonNull final String uid) {
		// Searches the combined list from getSubcontractors(), covering the subcontractors of
		// every contractor.
		return UniquelyIdentifiable.find(uid, getSubcontractors());
	}
}
