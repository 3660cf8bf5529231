/*
 * Fetches OAuth2 grants from one token endpoint using the client credentials flow, and renews them
 * with the refresh token flow. Both public constructors pass into a private one that builds a
 * single WebClient whose base URL is the token endpoint, so every request posts there. Each call
 * blocks the calling thread until the JSON response is mapped into an OAuth2Grant linked back to
 * this provider. Errors signalled by the request are rethrown as OAuth2Exception. renewGrant falls
 * back to authorize when the grant holds no refresh token.
 */
package fr.valnoren.boot.security.auth.oauth2;

import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.spring.web.http.HttpClientConnector;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.util.MultiValueMap;

import java.net.URI;

import lombok.NonNull;

import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.util.MultiValueMapAdapter;
import org.springframework.web.reactive.function.client.WebClient;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.springframework.http.MediaType.APPLICATION_FORM_URLENCODED;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.web.reactive.function.BodyInserters.fromFormData;

public class SimpleOAuth2IdentityProvider implements OAuth2IdentityProvider {
    private final WebClient webClient;
    private final String clientId;
    private final String clientSecret;

    /**
     * Takes the token URI from the registration's provider details, along with its client id and
     * secret.
     */
    public SimpleOAuth2IdentityProvider(@NonNull ClientRegistration clientRegistration) {
        this(clientRegistration.getProviderDetails().getTokenUri(),
                clientRegistration.getClientId(), clientRegistration.getClientSecret());
    }

    public SimpleOAuth2IdentityProvider(@NonNull URI accessTokenUri,
            @NonNull String clientId, @NonNull String clientSecret) {
        this(accessTokenUri.toString(), clientId, clientSecret);
    }

    private SimpleOAuth2IdentityProvider(
            String accessTokenUri, String clientId, String clientSecret) {
        // post() is never given a URI later, so every request goes to this base URL, the token
        // endpoint.
        webClient = WebClient.builder()
                .baseUrl(accessTokenUri)
                .clientConnector(HttpClientConnector.getDefault())
                .build();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public OAuth2Grant authorize() throws OAuth2Exception {
        // For client id "app" and secret "s3" this is "app:s3", which is encoded below because
        // single-argument setBasicAuth expects credentials that are already encoded.
        final var credentials = clientId + ":" + clientSecret;
        final var base64credentials = new Base64Encoder().encode(credentials.getBytes(US_ASCII));
        try {
            return webClient.post()
                    .contentType(APPLICATION_FORM_URLENCODED)
                    .headers(header -> header.setBasicAuth(base64credentials))
                    .accept(APPLICATION_JSON)
                    .body(fromFormData("grant_type", "client_credentials"))
                    .retrieve()
                    .bodyToMono(OAuth2Grant.Mapping.class)
                    .doOnError(error -> {
                        // Wraps the error so the catch below can report it as OAuth2Exception.
                        throw new Rethrowable(error);
                    })
                    .map(mapping -> mapping.toGrant(this))
                    .block();
        } catch(Rethrowable ex) {
            throw new OAuth2Exception("Unable to authorize.", ex);
        }
    }

    @Override
    public OAuth2Grant renewGrant(@NonNull OAuth2Grant grant) throws OAuth2Exception {
        final var refreshToken = grant.getRefreshToken();
        // Without a refresh token the grant cannot be renewed, so a new client-credentials grant
        // is requested instead.
        if (refreshToken == null)
            return authorize();
        try {
            // Here the client id and secret travel in the form body rather than in a Basic header.
            return webClient.post()
                    .contentType(APPLICATION_FORM_URLENCODED)
                    .body(fromFormData(new MultiValueMapAdapter<>(
                            MultiValueMap.of("grant_type", "refresh_token",
                                    "client_id", clientId, "client_secret", clientSecret,
                                    "refresh_token", refreshToken))))
                    .retrieve()
                    .bodyToMono(OAuth2Grant.Mapping.class)
                    .doOnError(error -> {
                        throw new Rethrowable(error);
                    })
                    .map(mapping -> mapping.toGrant(this))
                    .block();
        } catch(Rethrowable ex) {
            throw new OAuth2Exception("Unable to refresh access token.", ex);
        }
    }
}
