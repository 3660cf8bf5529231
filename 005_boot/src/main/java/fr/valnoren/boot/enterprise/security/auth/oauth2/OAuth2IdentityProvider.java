/*
 * Identity provider that issues a fresh grant or renews an existing one.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2;

public interface OAuth2IdentityProvider {
    OAuth2Grant authorize() throws OAuth2Exception;
    OAuth2Grant renewGrant(final OAuth2Grant grant) throws OAuth2Exception;
}
