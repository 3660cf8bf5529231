package fr.valnoren.boot.security.auth.oidc.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Exception;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Grant;
import fr.valnoren.boot.security.auth.oidc.OidcClient;
import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpAuthorization;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

/**
 * A simple OpenId Connect client.
 * @implNote This class implements only the <u>Client Credential Flows with Client Secret</u> cases.
 */
public class SimpleOidcClient implements OidcClient {

    /**
     * The client used to send HTTP requests.
     */
    @Getter(value = AccessLevel.PROTECTED)
    private final HttpClient httpClient = Component.<HttpClientFactory>get(HttpClientFactory.class).create();

    /**
     * The URI of the authentication endpoint.
     */
    @Getter(value = AccessLevel.PROTECTED)
    private final String tokenUri;

    /**
     * The id of the client.
     */
    @Getter(value = AccessLevel.PROTECTED)
    private final String clientId;

    /**
     * The secret of the client.
     */
    @Getter(value = AccessLevel.PROTECTED)
    private final String clientSecret;

    /**
     * A flag indicating that Basic Authentication is to be used by the client.
     */
    @Getter(value = AccessLevel.PROTECTED)
    private final boolean basicAuthentication;

    /**
     * The scopes for which the client is asking authentication.
     */
    @Getter(value = AccessLevel.PROTECTED)
    private final Set<String> scopes;

    /**
     * Constructs a new instance.
     * @param clientRegistration The Spring ClientRegistration object containing the registration properties.
     */
    public SimpleOidcClient(@NonNull ClientRegistration clientRegistration) {
        // Basic authentication is chosen only for CLIENT_SECRET_BASIC. Any other registered method
        // sends the credentials in the request body.
        this(clientRegistration.getProviderDetails().getTokenUri(),
             clientRegistration.getClientId(),
             clientRegistration.getClientSecret(),
             clientRegistration.getClientAuthenticationMethod().equals(ClientAuthenticationMethod.CLIENT_SECRET_BASIC),
             clientRegistration.getScopes());
    }

    /**
     * Constructs a new instance.
     * @param tokenUri The URI of the authentication endpoint.
     * @param clientId The id of the client.
     * @param clientSecret The secret of the client.
     * @param basicAuthentication A flag indicating that Basic Authentication is to be used by the client.
     * @param scopes The scopes for which the client is asking authentication.
     * @implNote The client will send its credentials in the authentication request body if the <code>basicAuthentication</code> Flag is <code>false</code>.
     */
    protected SimpleOidcClient(@NonNull URI tokenUri, @NonNull String clientId, @NonNull String clientSecret, boolean basicAuthentication, @NonNull Set<String> scopes) {
        // The URI is stored in its string form, because the HTTP client is given the token
        // endpoint as a string.
        this(tokenUri.toString(),
             clientId,
             clientSecret,
             basicAuthentication,
             scopes);
    }

    /**
     * Constructs a new instance.
     * @param tokenUri The URI of the authentication endpoint.
     * @param clientId The id of the client.
     * @param clientSecret The secret of the client.
     * @param basicAuthentication A flag indicating that Basic Authentication is to be used by the client.
     * @param scopes The scopes for which the client is asking authentication.
     * @implNote The client will send its credentials in the authentication request body if the <code>basicAuthentication</code> Flag is <code>false</code>.
     */
    private SimpleOidcClient(String tokenUri, String clientId, String clientSecret, boolean basicAuthentication, Set<String> scopes) {
        this.tokenUri = tokenUri;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.basicAuthentication = basicAuthentication;
        // A null scope set becomes an empty set, so later String.join calls never receive null.
        this.scopes = (scopes != null ? scopes : Collections.emptySet());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OAuth2Grant authenticate() throws OAuth2Exception {
        try {
            // Scopes are sent space-separated, e.g. {"openid", "profile"} gives "openid profile".
            // The order follows the set's iteration order.
            var formData = Maps.of(
                    "grant_type", "client_credentials",
                    "scope", String.join(" ", this.scopes)
            );
            // With basic authentication, the id and secret travel only in the Authorization
            // header, joined as "id:secret", and the form carries just the grant type and scope.
            if (this.basicAuthentication) {
                return this.httpClient.post(this.tokenUri,
                                            null,
                                            MultiValueMap.of("Authorization",
                                                             HttpAuthorization.basic(this.clientId + ":" + this.clientSecret, true).format()),
                                            HttpClient.ContentWriter.forFormData(MultiValueMap.fromSingleValuedMap(formData)),
                                            HttpClient.ContentReader.forJson(OAuth2Grant.Mapping.class))
                                .toGrant(this);
            }
            else {
                // Otherwise client_id and client_secret are appended to the same form data, and no
                // Authorization header is sent.
                return this.httpClient.post(this.tokenUri,
                        null,
                        null,
                        HttpClient.ContentWriter.forFormData(MultiValueMap.fromSingleValuedMap(Maps.concat(formData,
                                Maps.of("client_id", this.clientId,
                                        "client_secret", this.clientSecret)))),
                        HttpClient.ContentReader.forJson(OAuth2Grant.Mapping.class))
                    .toGrant(this);
            }
        }
        catch (IOException ex) {
            // I/O failures of either branch surface as OAuth2Exception, with the cause kept.
            throw new OAuth2Exception("Unable to authenticate.", ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OAuth2Grant renewGrant(@NonNull OAuth2Grant grant) throws OAuth2Exception {
        try {
            var refreshToken = grant.getRefreshToken();
            // A grant without a refresh token cannot be refreshed, so a full client-credentials
            // authentication is done instead.
            if (refreshToken == null) {
                return this.authenticate();
            }
            else {
                // The refresh request sends the credentials the same way as authenticate(). No
                // scope is sent with it.
                if (this.basicAuthentication) {
                    return this.httpClient.post(this.tokenUri,
                                                null,
                                                MultiValueMap.of("Authorization",
                                                                 HttpAuthorization.basic(this.clientId + ":" + this.clientSecret, true).format()),
                                                HttpClient.ContentWriter.forFormData(MultiValueMap.fromSingleValuedMap(Maps.of(
                                                        "grant_type", "refresh_token",
                                                        "refresh_token", refreshToken
                                                ))),
                                                HttpClient.ContentReader.forJson(OAuth2Grant.Mapping.class))
                                    .toGrant(this);
                }
                return this.httpClient.post(this.tokenUri,
                        null,
                        null,
                        HttpClient.ContentWriter.forFormData(MultiValueMap.of(
                                "grant_type", "refresh_token",
                                "client_id", this.clientId,
                                "client_secret", this.clientSecret,
                                "refresh_token", refreshToken
                        )),
                        HttpClient.ContentReader.forJson(OAuth2Grant.Mapping.class))
                        .toGrant(this);
            }
        }
        catch (IOException ex) {
            // Only I/O failures are wrapped; an OAuth2Exception from the fallback authenticate()
            // passes through as is.
            throw new OAuth2Exception("Unable to renew grant.", ex);
        }
    }

}
