package fr.valnoren.boot.security;

import java.util.Optional;

/**
 * Resolves the current user; implementations differ only in where the user comes from.
 */
public interface AuthenticationManager
{
    /**
     * Get the user currently authenticated.
     * <p>
     * If there is no authentication for the user, an empty optional is returned.
     * </p>
     *
     * @return An optional with the user currently authenticated.
     */
    Optional<User> getAuthenticatedUser();
}
