package fr.valnoren.boot.security;

/**
 * Represents a {@code user}.
 */
public interface User extends Account {
    /**
     * Gets the unique identifier given by the identity provider.
     *
     * @return The unique identifier or {@code null} if unknown.
     */
    String getUid();

    /**
     * Gets the first name.
     *
     * @return The first name.
     */
    String getFirstName();

    /**
     * Gets the last name.
     *
     * @return The last name.
     */
    String getLastName();

    /**
     * Gets the name.
     *
     * @return The name.
     */
    default String getName() {
        // A null part appears as the text "null", e.g. first "Jo" and last null give "Jo null"; an
        // empty part leaves a stray space.
        return getFirstName() + " " + getLastName();
    }

    /**
     * Gets the email address.
     *
     * @return The email address.
     */
    String getEmail();

    /**
     * Gets the organization.
     *
     * @return The organization or {@code null} if no organization.
     */
    String getOrganization();

    /**
     * Gets an attribute.
     *
     * @param name The attribute name.
     * @return The attribute value,
     * {@code null} if it doesn't exist.
     */
    String getAttribute(String name);
}
