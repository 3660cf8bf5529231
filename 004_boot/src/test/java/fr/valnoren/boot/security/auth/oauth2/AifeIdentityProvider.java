package fr.valnoren.boot.security.auth.oauth2;

import fr.valnoren.boot.stubs.IdentityProviderStub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The identity-provider stand-in with the aife client (secret {@code aife-secret}), started once on a free loopback
 * port for the tests that use that client.
 */
public final class AifeIdentityProvider
{
    public static final IdentityProviderStub IDP = start();

    /**
     * The token endpoint of the stand-in's realm.
     */
    public static final String TOKEN_URI = IDP.getUrl() + "/auth/realms/valnoren/protocol/openid-connect/token";

    private AifeIdentityProvider()
    {
    }

    private static IdentityProviderStub start()
    {
        final var settings = new Properties();
        settings.setProperty("stubs.idp.client.aife", "aife-secret");
        try
        {
            return (IdentityProviderStub) new IdentityProviderStub(settings).start(0);
        }
        catch(IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }
}
