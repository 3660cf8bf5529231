/*
 * Organizations are entities with a Long identifier and a name, serialized polymorphically by
 * Jackson.
 */
package fr.valnoren.boot.marco.security;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

/**
 * The subtype's logical name is written as a property, which Jackson reads back to pick the
 * concrete class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
        // SimpleOrganization is the only registered subtype.
        @JsonSubTypes.Type(SimpleOrganization.class),})
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public interface Organization extends UniquelyIdentifiable<Long>, Nameable {
}
