/*
 * Supplies a Bearer Authorization header from an OAuth2 grant and renews the grant lazily when it
 * is no longer valid, replacing the held grant with the renewed one.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2;

import fr.valnoren.boot.enterprise.security.auth.AuthorizationWebClientFilter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;

@RequiredArgsConstructor
public class OAuth2WebClientFilter implements AuthorizationWebClientFilter {
    @NonNull
    private OAuth2Grant grant;

    public OAuth2WebClientFilter(@NonNull OAuth2AuthorizedClient authorizedClient) {
        // Renewal goes straight to the registration's token endpoint. The refresh token is
        // optional, and without one renewal re-runs client-credentials authorization.
        this(new OAuth2Grant(new SimpleOAuth2IdentityProvider(authorizedClient.getClientRegistration()),
            authorizedClient.getRefreshToken() != null ? authorizedClient.getRefreshToken().getTokenValue() : null,
            authorizedClient.getAccessToken().getTokenValue(),
            authorizedClient.getAccessToken().getExpiresAt()));
    }

    @Override
    public String getAuthorizationHeaderValue() {
        // Checked on each header request, so renewal happens only when a request actually needs
        // the token.
        if (!grant.isValid()) {
            // Renews grant
            grant = grant.renew();
        }

        return "Bearer " + grant.getAccessToken();
    }
}
