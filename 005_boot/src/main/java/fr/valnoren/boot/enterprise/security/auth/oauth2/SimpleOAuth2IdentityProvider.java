/*
 * Talks to an OAuth2 token endpoint to get or renew grants. A WebClient bound to the token URI
 * sends either a client-credentials request, with the client id and secret in a Basic header, or a
 * refresh-token request with all credentials in the form body. Each call blocks until the response
 * is decoded into OAuth2Grant.Mapping and converted with this provider attached, so a later
 * renewal comes back here. Request and decoding errors surface as OAuth2Exception.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2;

import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.spring.web.http.HttpClientConnector;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.util.MultiValueMap;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;

import org.springframework.http.MediaType;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.util.MultiValueMapAdapter;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

public class SimpleOAuth2IdentityProvider implements OAuth2IdentityProvider {
    /**
     * Built once with the token URI as base URL, so the posts below need no path.
     */
    private final WebClient webClient;
    private final String clientId, clientSecret;

    /**
     * Takes the token URI, client id and secret from a Spring client registration.
     */
    public SimpleOAuth2IdentityProvider(@NonNull ClientRegistration clientRegistration) {
        this(clientRegistration.getProviderDetails().getTokenUri(),
            clientRegistration.getClientId(),
            clientRegistration.getClientSecret());
    }

    public SimpleOAuth2IdentityProvider(@NonNull URI accessTokenUri, @NonNull String clientId, @NonNull String clientSecret) {
        this(accessTokenUri.toString(), clientId, clientSecret);
    }

    /**
     * Shared by both public constructors, which have already rejected null arguments.
     */
    private SimpleOAuth2IdentityProvider(String accessTokenUri, String clientId, String clientSecret) {
        webClient = WebClient
            .builder()
            .baseUrl(accessTokenUri)
            .clientConnector(HttpClientConnector.getDefault())
            .build();

        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public OAuth2Grant authorize() throws OAuth2Exception {
        // For client id "app" and secret "pw" this gives "app:pw", which is then encoded for the
        // Basic header.
        final String credentials = clientId + ":" + clientSecret;
        // Characters outside US-ASCII become '?' before encoding.
        final String base64credentials = new Base64Encoder().encode(credentials.getBytes(StandardCharsets.US_ASCII));

        try {
            return webClient
                .post()
                .contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .headers(header -> header.setBasicAuth(base64credentials))
                .accept(MediaType.APPLICATION_JSON)
                .body(BodyInserters.fromFormData("grant_type", "client_credentials"))
                .retrieve()
                .bodyToMono(OAuth2Grant.Mapping.class)
                .doOnError(ex -> {
                    // Wrapping in Rethrowable lets block() surface the failure as one known
                    // runtime type, which the catch turns into OAuth2Exception.
                    throw new Rethrowable(ex);
                })
                .map(grant -> grant.toGrant(this))
                .block();
        }
        catch (Rethrowable ex) {
            throw new OAuth2Exception("Unable to authorize.", ex);
        }
    }

    @Override
    public OAuth2Grant renewGrant(@NonNull OAuth2Grant grant) throws OAuth2Exception {
        final var refreshToken = grant.getRefreshToken();

        if (refreshToken == null) {
            // No token to refresh, so renewal is the same as authorization
            return authorize();
        }
        else {
            try {
                // Unlike authorize, no Basic header is sent here; the client id and secret go in
                // the form body alongside the refresh token.
                return webClient
                    .post()
                    .contentType(MediaType.APPLICATION_FORM_URLENCODED)
                    .body(BodyInserters.fromFormData(new MultiValueMapAdapter<>(MultiValueMap.of(
                        "grant_type", "refresh_token",
                        "client_id", clientId,
                        "client_secret", clientSecret,
                        "refresh_token", refreshToken))))
                    .retrieve()
                    .bodyToMono(OAuth2Grant.Mapping.class)
                    .doOnError(ex -> {
                        throw new Rethrowable(ex);
                    })
                    .map(mapping -> mapping.toGrant(this))
                    .block();
            }
            catch (Rethrowable ex) {
                // Failures here only wrap the cause; no fallback to authorize is tried.
                throw new OAuth2Exception("Unable to refresh access token.", ex);
            }
        }
    }
}
