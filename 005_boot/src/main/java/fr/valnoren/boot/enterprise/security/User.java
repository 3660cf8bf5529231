/*
 * A user account with a numeric unique id, first and last names, an email and free-form string
 * attributes. Jackson writes it with a type-name property, only SimpleUser is registered as a
 * subtype, and properties holding default values are omitted.
 */
package fr.valnoren.boot.enterprise.security;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.valnoren.boot.enterprise.security.impl.SimpleUser;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({@JsonSubTypes.Type(SimpleUser.class)})
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public interface User extends Account, UniquelyIdentifiable<Long> {
    String getFirstName();

    String getLastName();

    // Joins the two names with one space, so first "Ada" and last "Lovelace" give "Ada Lovelace".
    default String getName() {
        return getFirstName() + " " + getLastName();
    }

    String getEmail();

    String getAttribute(final String key);
}
