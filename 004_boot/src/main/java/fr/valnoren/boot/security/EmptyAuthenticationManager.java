package fr.valnoren.boot.security;

import java.util.Optional;

/**
 * The implementation of authentication manager where no user is authenticated.
 */
public class EmptyAuthenticationManager implements AuthenticationManager
{
    @Override
    public Optional<User> getAuthenticatedUser()
    {
        // Always empty, so callers treat every request as unauthenticated.
        return Optional.empty();
    }
}
