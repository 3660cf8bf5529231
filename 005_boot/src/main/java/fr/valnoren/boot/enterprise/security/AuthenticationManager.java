/*
 * Single entry point for asking who is currently signed in; an empty Optional means nobody.
 */
package fr.valnoren.boot.enterprise.security;

import java.util.Optional;

public interface AuthenticationManager {
    Optional<User> getAuthenticatedUser();
}
