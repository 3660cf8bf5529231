package fr.valnoren.boot.security;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.Nameable;

import java.security.Principal;

/**
 * Represents an account.
 */
@JsonDeserialize(as = SimpleAccount.class)
public interface Account extends Identifiable, Nameable {
    /**
     * The none (default) domain identifier.
     */
    String NO_DOMAIN = "none";

    /**
     * Gets the domain id.
     *
     * @return The domain id.
     */
    String getDomainId();

    /**
     * Gets this {@link Account} as a {@link Principal}.
     *
     * @return This {@link Account} as a {@link Principal}.
     */
    default Principal toPrincipal() {
        // The principal is built from the id rather than the name, and a new instance is made on
        // each call.
        return new SimplePrincipal(getId());
    }
}
