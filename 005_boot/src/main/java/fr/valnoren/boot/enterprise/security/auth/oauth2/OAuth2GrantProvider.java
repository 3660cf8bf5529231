/*
 * Obtains an OAuth2 grant for a principal from a given identity provider, failing with
 * OAuth2Exception.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2;

import java.security.Principal;

public interface OAuth2GrantProvider {
    OAuth2Grant getGrant(final OAuth2IdentityProvider identityProvider, final Principal principal) throws OAuth2Exception;
}
