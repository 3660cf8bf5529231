/*
 * AuthenticationManager that never reports a user: every call returns an empty Optional, so
 * callers act as if nobody is signed in.
 */
package fr.valnoren.boot.enterprise.security.auth;

import fr.valnoren.boot.enterprise.security.AuthenticationManager;
import fr.valnoren.boot.enterprise.security.User;

import java.util.Optional;

public class EmptyAuthenticationManager implements AuthenticationManager {

    @Override
    public Optional<User> getAuthenticatedUser() {
        // No authenticated user
        return Optional.empty();
    }

}
