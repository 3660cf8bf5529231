package fr.valnoren.boot.enterprise.entity;

import fr.valnoren.boot.enterprise.util.Address;
import fr.valnoren.boot.enterprise.util.Email;
import fr.valnoren.boot.enterprise.util.PhoneNumber;

/**
 * <p>
 * {@link Entity} describing a unique contact person.
 * </p>
 */
public interface Contact extends Entity {
  /**
   * <p>
   * Returns the first name.
   * </p>
   * 
   * @return the first name.
   */
  public String getFirstName();

  /**
   * <p>
   * Returns the last name.
   * </p>
   * 
   * @return the last name.
   */
  public String getLastName();

  /**
   * <p>
   * Returns the full name.
   * </p>
   * 
   * @return the full name.
   */
  public default String getName() {
    // Null parts are joined as the text "null". For example, first "A" and last null give "A
    // null". An empty last name leaves a trailing space.
    return getFirstName() + " " + getLastName();
  }

  /**
   * <p>
   * Returns the <em>main</em> email.
   * </p>
   * 
   * @return the <em>main</em> email.
   */
  public Email getEmail();

  /**
   * <p>
   * Returns the <em>main</em> phone number.
   * </p>
   * 
   * @return the <em>main</em> phone number.
   */
  public PhoneNumber getPhoneNumber();

  /**
   * <p>
   * Returns the postal address.
   * </p>
   * 
   * @return the postal address.
   */
  public Address getAddress();

  /**
   * <p>
   * Returns the {@link Enterprise} the contact is attached to if applicable.
   * </p>
   * 
   * <p>
   * A contact is usually, but not always, a physical contact, but can also be the main contact for an {@link Enterprise}.
   * </p>
   * 
   * @return the {@link Enterprise} the contact is attached to if applicable.
   */
  public Enterprise getEnterprise();
}
