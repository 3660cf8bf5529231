package fr.valnoren.boot.enterprise.entity;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * <p>
 * Enterprise {@link Entity} JSON reference.
 * </p>
 * 
 * <p>
 * An {@link Entity reference} is a JSON string which can be either a:
 * <ul>
 * <li>"{@link EntityReference.isExternal() external}" reference to an under a specific application id.</li>
 * <li>"internal" reference to the own domain (thus its application).</li>
 * </ul>
 * 
 * <p>
 * A "internal" entity reference looks like <code><em>EntityTypeId</em>:<em>EntityUid</em></code>.
 * </p>
 * 
 * <p>
 * A "{@link EntityReference.isExternal() external}" entity reference looks like:
 * <code><em>EntityTypeId</em>@<em>apllicationId</em>:<em>entityId</em></code>.
 * </p>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class EntityReference {
	public static final char APPLICATION_ID_SEPARATOR_CHAR = '@';
	public static final char ID_SEPARATOR_CHAR = ':';

	@NonNull
	private String entityTypeId;

	/**
	 * A null uid is what marks a reference as external, as tested by isExternal().
	 */
	private String entityUid;

	private String entityApplicationId;

	private String entityId;

	/**
	 * <p>
	 * Returns an internal {@link EntityReference}.
	 * </p>
	 * 
	 * @param entity the local {@link Entity}.
	 * 
	 * @return an internal {@link EntityReference}.
	 */
	public static EntityReference of(@NonNull final ApplicationEntity entity) {
		// Sets uid, application id and id together. When the uid is non-null the reference counts
		// as internal, and toString() then leaves out the application id and id.
		return new EntityReference(entity.getTypeId(), entity.getUid(), entity.getApplicationId(), entity.getId());
	}

	/**
	 * <p>
	 * Parses a {@link String} representing an {@link Entity} reference.
	 * </p>
	 * 
	 * @param s the {@link String} to parse.
	 * 
	 * @return the corresponding {@link EntityReference}.
	 * 
	 * @throws IllegalArgumentException if the {@link String} is not parsable.
	 */
	public static EntityReference parse(@NonNull String s) {
		// The first '@' decides that the reference is external, so an internal type id must not
		// contain '@'.
		final int applicationIdIndex = s.indexOf(APPLICATION_ID_SEPARATOR_CHAR);
		if (applicationIdIndex != -1) {
			// external id
			final int idIndex = s.indexOf(ID_SEPARATOR_CHAR, applicationIdIndex);
			if (idIndex == -1) {
				throw new IllegalArgumentException(s);
			}

			return new EntityReference(s.substring(0, applicationIdIndex), null, s.substring(applicationIdIndex + 1, idIndex), s.substring(idIndex + 1));
		}

		// Uid
		final int uidIndex = s.indexOf(ID_SEPARATOR_CHAR);
		if (uidIndex == -1) {
			throw new IllegalArgumentException(s);
		}

		// The uid keeps everything after the first ':'. For example, "T:x:y" gives type "T" and
		// uid "x:y".
		final String uid = s.substring(uidIndex + 1);

		return new EntityReference(s.substring(0, uidIndex), uid, null, null);
	}

	/**
	 * <p>
	 * Returns whether or not the {@link EntityReference} is a reference to a resource outside the current account.
	 * </p>
	 * 
	 * @return {@code true} if the {@link EntityReference} is a reference to a resource within another account, {@code false} otherwise.
	 */
	public boolean isExternal() {
		// An instance from the no-argument constructor counts as external until a uid is set.
		return entityUid == null;
	}

	/**
	 * <p>
	 * Constructor : "internal" {@link EntityReference} to a resource within the current account.
	 * </p>
	 * 
	 * @param typeId the {@link Entity} type id.
	 * @param uid the {@link Entity} uid.
	 */
	public EntityReference(@NonNull final String typeId, final String uid) {
		this(typeId, uid, null, null);
	}

	/**
	 * <p>
	 * Constructor : "{@link EntityReference.isExternal() external}" {@link EntityReference} to a resource within another account.
	 * </p>
	 * 
	 * @param typeId the {@link Entity} type id.
	 * @param applicationId the application id.
	 * @param id the {@link Entity} id.
	 */
	public EntityReference(@NonNull final String typeId, @NonNull final String applicationId, @NonNull final String id) {
		this(typeId, null, applicationId, id);
	}

	/**
	 * <p>
	 * Returns the reference {@link String}.
	 * </p>
	 * 
	 * @return the reference {@link String}.
	 */
	@Override
	@JsonValue
	public String toString() {
		// This is the JSON form and the inverse of parse() when no part holds a separator. For
		// example, type "Doc", application "app" and id "42" give "Doc@app:42".
		return isExternal() ? entityTypeId + APPLICATION_ID_SEPARATOR_CHAR + entityApplicationId + ID_SEPARATOR_CHAR + entityId : entityTypeId + ID_SEPARATOR_CHAR + entityUid.toString();
	}
}
