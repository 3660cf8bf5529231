/*
 * Contract for obtaining a fresh OAuth2 grant and renewing an existing one.
 */
package fr.valnoren.boot.security.auth.oauth2;

public interface OAuth2IdentityProvider extends OAuth2Client {
    OAuth2Grant authorize() throws OAuth2Exception;

    OAuth2Grant renewGrant(OAuth2Grant grant) throws OAuth2Exception;
}
