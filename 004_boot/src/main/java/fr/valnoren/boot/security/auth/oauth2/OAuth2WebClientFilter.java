package fr.valnoren.boot.security.auth.oauth2;

import fr.valnoren.boot.security.auth.AuthorizationWebClientFilter;

import lombok.NonNull;

import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;

/**
 * {@linkplain ExchangeFilterFunction Exchange filter function} that adds an
 * OAuth2 token to each request.
 */
public class OAuth2WebClientFilter implements AuthorizationWebClientFilter {
    /**
     * Not final because a renewed grant replaces it.
     */
    @NonNull
    private OAuth2Grant grant;

    /**
     * Constructs an {@code OAuth2WebClientFilter} for an authorized
     * {@link OAuth2AuthorizedClient} object.
     *
     * @param authorizedClient the entity that correlates the
     * {@link OAuth2AccessToken} (and the optional {@link OAuth2RefreshToken}) to
     * a particular {@link ClientRegistration} and resource owner.
     */
    public OAuth2WebClientFilter(@NonNull OAuth2AuthorizedClient authorizedClient)
    {
        // The refresh token is optional. With none, renewal through SimpleOAuth2IdentityProvider
        // falls back to a new client-credentials authorization.
        this(new OAuth2Grant(
                new SimpleOAuth2IdentityProvider(authorizedClient.getClientRegistration()),
                authorizedClient.getRefreshToken() != null ?
                        authorizedClient.getRefreshToken().getTokenValue() : null,
                authorizedClient.getAccessToken().getTokenValue(),
                authorizedClient.getAccessToken().getExpiresAt()));
    }

    /**
     * Constructs an {@code OAuth2WebClientFilter} for an OAuth2 grant.
     *
     * @param grant OAuth2 grant.
     */
    public OAuth2WebClientFilter(@NonNull final OAuth2Grant grant)
    {
        this.grant = grant;
    }

    @Override
    public String getAuthorizationHeaderValue()
    {
        // The grant is renewed lazily when a header is built, and the new grant is kept for later
        // requests.
        if (!grant.isValid())
            grant = grant.renew();
        return "Bearer " + grant.getAccessToken();
    }
}
