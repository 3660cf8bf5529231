package fr.valnoren.boot.security.auth.oidc;

import fr.valnoren.boot.security.auth.oauth2.OAuth2Client;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Exception;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Grant;

/**
 * An OpenIdConnect client for authentications with a Federation server.
 */
public interface OidcClient extends OAuth2Client {

    /**
     * Authenticates the client against the federation.
     * @return A grant in exchange for which debited credentials.
     * @throws OAuth2Exception If the authentication failed.
     */
    public OAuth2Grant authenticate() throws OAuth2Exception;

}
