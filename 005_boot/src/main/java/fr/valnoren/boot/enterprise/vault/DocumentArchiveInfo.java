package fr.valnoren.boot.enterprise.vault;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.valnoren.boot.identity.UniquelyIdentifiable;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.UUID;

/**
 * The {@code DocumentArchiveInfo} interface represents the common information about a document archive.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
public interface DocumentArchiveInfo extends UniquelyIdentifiable<UUID>, Serializable {

  /**
   * The name of the {@code entityId} property in this class.
   */
  public static final String ENTITY_ID_PROPERTY_NAME = "entityId";

  /**
   * The name of the {@code entityName} property in this class.
   */
  public static final String ENTITY_NAME_PROPERTY_NAME = "entityName";

  /**
   * The name of the {@code ownerId} property in this class.
   */
  public static final String OWNER_ID_PROPERTY_NAME = "ownerId";

  /**
   * The name of the {@code ownerName} property in this class.
   */
  public static final String OWNER_NAME_PROPERTY_NAME = "ownerName";

  /**
   * The name of the {@code createdAt} property in this class.
   */
  public static final String CREATED_AT_PROPERTY_NAME = "createdAt";

  /**
   * Gets the ID of the entity described by this document archive.
   *
   * @return the ID of the entity described by this document archive
   */
  public String getEntityId();

  /**
   * Gets the name of the entity described by this document archive.
   *
   * @return the name of the entity described by this document archive
   */
  public String getEntityName();

  /**
   * Gets the ID of the owner of this document archive.
   *
   * @return the ID of the owner of this document archive
   */
  public String getOwnerId();

  /**
   * Gets the name of the owner of this document archive.
   *
   * @return the name of the owner of this document archive
   */
  public String getOwnerName();

  /**
   * Gets the creation date and time of this document archive.
   *
   * @return the creation date and time of this document archive
   */
  public LocalDateTime getCreatedAt();

  /**
   * Gets the download URL of the document archive.
   *
   * @return the download URL of the document archive
   */
  public String getDownloadUrl();

  /**
   * Gets the distinct name of the entity described by this document archive.
   * <p>
   * It is composed of the entity name and ID, in the form "<i>name</i> (<i>id</i>)".
   *
   * @return the distinct name of the entity described by this document archive
   */
  @JsonIgnore
  public default String getEntityDistinctName() {
    // @JsonIgnore keeps this derived value out of JSON. Example: name "Invoices" and ID "42" give
    // "Invoices (42)". A null part is written as "null" by String.format.
    return String.format("%s (%s)", getEntityName(), getEntityId());
  }

  /**
   * Gets the distinct name of the owner of this document archive.
   * <p>
   * It is composed of the owner name and ID, in the form "<i>name</i> (<i>id</i>)".
   *
   * @return the distinct name of the owner of this document archive
   */
  @JsonIgnore
  public default String getOwnerDistinctName() {
    // Derived the same way as the entity name and likewise kept out of JSON. Example: owner
    // "Sales" with ID "7" gives "Sales (7)".
    return String.format("%s (%s)", getOwnerName(), getOwnerId());
  }

}
