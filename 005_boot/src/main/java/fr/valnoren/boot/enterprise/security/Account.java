/*
 * Defines an account that has an id, a name and a domain id, and that can turn itself into a
 * Principal named after its id rather than its display name.
 */
package fr.valnoren.boot.enterprise.security;

import fr.valnoren.boot.enterprise.security.impl.SimplePrincipal;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.Nameable;

import java.security.Principal;

public interface Account extends Identifiable, Nameable {
  /**
   * Domain id used when no domain is known, as OAuth2AuthenticationManager does for users without
   * a tenant attribute.
   */
  String NO_DOMAIN = "none";

    String getDomainId();

    default Principal toPrincipal() {
        return new SimplePrincipal(this.getId());
    }
}
