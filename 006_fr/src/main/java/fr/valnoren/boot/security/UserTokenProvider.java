package fr.valnoren.boot.security;

import fr.valnoren.boot.functional.Result;

/**
 * Represents a user token provider.
 */
public interface UserTokenProvider {
    /**
     * Tries to get an authorization token.
     *
     * @param alias The alias.
     * @return The authorization token.
     */
    Result<SecurityToken, Exception> tryGetAuthorizationToken(final String alias);
}
