package fr.valnoren.boot.marco.security;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

/**
 * Interface qui identifie les données concernant l'administration.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({@JsonSubTypes.Type(SimpleAdministration.class)})
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public interface Administration extends UniquelyIdentifiable<Long>, Nameable {
}
