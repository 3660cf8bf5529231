package fr.valnoren.boot.security.auth.oauth2;

/**
 * The client connecting to an OAuth2 authorization server.
 */
public interface OAuth2Client
{
    /**
     * Get an OAuth2 grant with the same scopes as the given one but newly renewed.
     *
     * @param grant
     *            The OAuth2 grant to renew.
     *
     * @return The new OAuth2 grant instance.
     *
     * @throws OAuth2Exception
     *             When an OAuth2 error occured while processing the grant request.
     */
    OAuth2Grant renewGrant(OAuth2Grant grant) throws OAuth2Exception;
}
