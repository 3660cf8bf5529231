/*
 * Tests KeycloakClient against an identity-provider stub that each test starts and closes. The
 * stub knows one client credential and one user. The client is built with the same client id and
 * secret and points at the stub's realm token endpoint. The first test lists the users and obtains
 * a token for the user by impersonation, then proves the token is the user's by calling userinfo
 * with it. The second test gives tokens a one-second lifetime and checks that a later call still
 * works once the first admin grant has expired.
 */
package fr.valnoren.boot.security.auth.oidc.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.security.User;
import fr.valnoren.boot.stubs.IdentityProviderStub;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

/**
 * Keycloak administration against the identity-provider stand-in.
 */
class KeycloakClientTest
{
    /**
     * Appended to the stub's URL to reach the realm's token and userinfo endpoints.
     */
    private static final String REALM_PATH = "/auth/realms/valnoren/protocol/openid-connect/";

    private static IdentityProviderStub startIdentityProvider(final String tokenLifetime) throws Exception
    {
        final var settings = new Properties();
        // The client id and secret here must match those in client(), or the client-credentials
        // grant fails.
        settings.setProperty("stubs.idp.client.marcoProxy", "proxy-secret");
        settings.setProperty("stubs.idp.user.u-1", "jo@valnoren.test,Jo,Martin");
        settings.setProperty("stubs.idp.tokenLifetime", tokenLifetime);
        final var idp = new IdentityProviderStub(settings);
        // The stub is started on port 0 and its URL is read with getUrl() afterwards, so no test
        // hard-codes a port.
        idp.start(0);
        return idp;
    }

    private static KeycloakClient client(final IdentityProviderStub idp)
    {
        // Basic client authentication with the client-credentials grant, aimed at the stub's token
        // endpoint.
        return new KeycloakClient(ClientRegistration.withRegistrationId("marcoProxy")
                .clientId("marcoProxy")
                .clientSecret("proxy-secret")
                .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
                .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                .tokenUri(idp.getUrl() + REALM_PATH + "token")
                .build());
    }

    @Test
    void listsUsersAndGetsAUserTokenByImpersonation() throws Exception
    {
        try(var idp = startIdentityProvider("300"))
        {
            final var client = client(idp);

            final var users = client.findUsers();
            assertThat(users).extracting(User::getUid, User::getId, User::getName).containsExactly(
                    tuple("u-1", "jo@valnoren.test", "Jo Martin"));

            // The impersonation token is asked for by the user's id, the email address, not by the
            // uid.
            final var token = client.tryGetAuthorizationToken("jo@valnoren.test").orElseThrow().getValue();
            // Calling userinfo with the token as a bearer credential shows that the token belongs
            // to the impersonated user.
            final Map<?, ?> userInfo = Component.<HttpClientFactory>get(HttpClientFactory.class).create()
                    .get(idp.getUrl() + REALM_PATH + "userinfo", null, MultiValueMap.of("Authorization", "Bearer " + token),
                            HttpClient.ContentReader.forJson(Map.class));
            assertThat(userInfo.get("email")).isEqualTo("jo@valnoren.test");
        }
    }

    @Test
    void expiredAdminGrantIsRenewed() throws Exception
    {
        try(var idp = startIdentityProvider("1"))
        {
            final var client = client(idp);
            assertThat(client.findUsers()).hasSize(1);

            // 1100 ms is longer than the one-second lifetime, so the second findUsers must work
            // with a new admin grant.
            Thread.sleep(1100);
            assertThat(client.findUsers()).hasSize(1);
        }
    }
}
