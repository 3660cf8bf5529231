/*
 * Exercises SimpleOidcClient and SimpleOAuth2IdentityProvider against the AifeIdentityProvider
 * stub. It covers getting a grant with client credentials, renewing it, failing with a wrong
 * secret, and OAuth2WebClientFilter refreshing an expired authorized client. Every test builds its
 * registration with the same helper, varying only the secret.
 */
package fr.valnoren.boot.security.auth.oauth2;

import fr.valnoren.boot.security.auth.oidc.impl.SimpleOidcClient;

import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Client credentials and refresh of both OAuth2 clients, against the identity-provider stand-in.
 */
class OAuth2ClientTest
{
    /**
     * Basic client authentication and the client-credentials grant against the stub's token
     * endpoint. The secret is a parameter so that one test can pass a wrong one.
     */
    private static ClientRegistration registration(final String clientSecret)
    {
        return ClientRegistration.withRegistrationId("aife")
                .clientId("aife")
                .clientSecret(clientSecret)
                .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
                .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                .scope("openid")
                .tokenUri(AifeIdentityProvider.TOKEN_URI)
                .build();
    }

    @Test
    void oidcClientAuthenticatesAndRenews() throws OAuth2Exception
    {
        final var grant = new SimpleOidcClient(registration("aife-secret")).authenticate();
        // A freshly issued grant has an expiry in the future or none at all, so isValid holds.
        assertThat(grant.isValid()).isTrue();
        assertThat(grant.getRefreshToken()).isNotNull();

        // renew goes back to the renewer recorded in the grant, the SimpleOidcClient that issued
        // it. A failure there would come wrapped in a Rethrowable.
        final var renewed = grant.renew();
        assertThat(renewed.getAccessToken()).isNotEmpty().isNotEqualTo(grant.getAccessToken());
    }

    @Test
    void identityProviderAuthorizesAndRenews() throws OAuth2Exception
    {
        final var identityProvider = new SimpleOAuth2IdentityProvider(registration("aife-secret"));
        final var grant = identityProvider.authorize();

        final var renewed = identityProvider.renewGrant(grant);
        assertThat(renewed.getAccessToken()).isNotEmpty().isNotEqualTo(grant.getAccessToken());
        // The renewed grant names the same identity provider as its renewer, so it can be renewed
        // again the same way.
        assertThat(renewed.getRenewer()).isSameAs(identityProvider);
    }

    @Test
    void refusedClientSecretGivesOAuth2Exception()
    {
        // A refused secret comes out of both clients as OAuth2Exception, not as an I/O exception.
        assertThatThrownBy(() -> new SimpleOidcClient(registration("wrong")).authenticate())
                .isInstanceOf(OAuth2Exception.class);
        assertThatThrownBy(() -> new SimpleOAuth2IdentityProvider(registration("wrong")).authorize())
                .isInstanceOf(OAuth2Exception.class);
    }

    @Test
    void expiredGrantIsRenewedThroughItsRefreshToken() throws OAuth2Exception
    {
        final var registration = registration("aife-secret");
        final var grant = new SimpleOidcClient(registration).authenticate();
        // The access token is the real one, but its issue and expiry times are ten and five
        // minutes in the past, so it counts as expired.
        final var expired = new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER, grant.getAccessToken(),
                Instant.now().minusSeconds(600), Instant.now().minusSeconds(300));
        // The refresh token is the real one from the grant. That leaves the filter only one way to
        // get a usable access token: refreshing through the token endpoint.
        final var filter = new OAuth2WebClientFilter(new OAuth2AuthorizedClient(registration, "aife", expired,
                new OAuth2RefreshToken(grant.getRefreshToken(), Instant.now().minusSeconds(600))));

        // The header is a bearer header carrying a new token rather than the expired one.
        final var header = filter.getAuthorizationHeaderValue();
        assertThat(header).startsWith("Bearer ").isNotEqualTo("Bearer " + grant.getAccessToken());
        // A second call gives the same header, so the refreshed token is kept rather than fetched
        // again.
        assertThat(filter.getAuthorizationHeaderValue()).isEqualTo(header);
    }
}
