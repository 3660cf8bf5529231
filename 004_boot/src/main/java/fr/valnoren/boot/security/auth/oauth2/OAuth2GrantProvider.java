package fr.valnoren.boot.security.auth.oauth2;

import fr.valnoren.boot.security.auth.oidc.OidcClient;

import java.security.Principal;

/**
 * Provide a grant for the given OpenId Connect bearer.
 */
public interface OAuth2GrantProvider
{
    /**
     * Get the OAuth2 grant of the given principal through the given OpenId Connect client.
     *
     * @param oidcClient
     *            The OpenId Connect client.
     * @param principal
     *            The principal to get the grant for.
     * @return The OAuth2 grant.
     * @throws OAuth2Exception
     *             When an OAuth2 error occured while getting the grant.
     */
    OAuth2Grant getGrant(OidcClient oidcClient, Principal principal) throws OAuth2Exception;
}
