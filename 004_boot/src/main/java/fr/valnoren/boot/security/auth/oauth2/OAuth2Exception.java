package fr.valnoren.boot.security.auth.oauth2;

/**
 * An error of an OAuth2 exchange: a refused grant request or a failed call to the authorization server.
 * <p>
 * Checked, and not an {@link java.io.IOException}, so the blocks that wrap I/O failures pass it through as is.
 * </p>
 */
public class OAuth2Exception extends Exception
{
    private static final long serialVersionUID = -2395168347017436012L;

    public OAuth2Exception(final String message)
    {
        super(message);
    }

    public OAuth2Exception(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
