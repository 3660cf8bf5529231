package fr.valnoren.boot.security.auth.oidc.impl;

import fr.valnoren.boot.CharSequences;
import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.security.SecurityToken;
import fr.valnoren.boot.security.User;
import fr.valnoren.boot.security.UserTokenProvider;
import fr.valnoren.boot.security.auth.oauth2.OAuth2AuthenticationManager;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Exception;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Grant;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpAuthorization;
import fr.valnoren.boot.web.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.oauth2.client.registration.ClientRegistration;

/**
 * An OpenId Connect client for a keycloak server.
 */
public class KeycloakClient extends SimpleOidcClient implements UserTokenProvider {

    /**
     * The base URL of the server.
     */
    @Getter
    private final String baseUrl;

    /**
     * The name of the federation realm.
     */
    @Getter
    private final String realm;

    /**
     * The last grant received for the client.
     */
    private OAuth2Grant grant;

    /**
     * Gets the current grant of the client, or authenticates if there is none yet.
     * @return The grant.
     * @throws OAuth2Exception If an error occurs during authentication.
     */
    private OAuth2Grant getGrant() throws OAuth2Exception {
        // A held grant is returned while valid; the first call, and any call after it expired,
        // triggers a client-credentials login.
        if (grant == null || !grant.isValid()) {
            this.grant = this.authenticate();
        }
        return this.grant;
    }

    /**
     * Constructs a new instance.
     * @param clientRegistration The Spring ClientRegistration object containing the registration properties.
     */
    public KeycloakClient(@NonNull ClientRegistration clientRegistration) {
        super(clientRegistration);

        // Both values come from the token endpoint URI. For
        // "<server>/auth/realms/demo/protocol/openid-connect/token", baseUrl is "<server>/auth"
        // and realm is "demo".
        var tokenUri = clientRegistration.getProviderDetails().getTokenUri();
        this.baseUrl = this.extractBaseUrl(tokenUri);
        this.realm = this.extractRealm(tokenUri);
    }

    /**
     * Extracts the base URL of the server from the uri of the token endpoint.
     * @param tokenUri The URI of the token endpoint.
     * @return The base URL.
     */
    private String extractBaseUrl(String tokenUri) {
        var delimiter = "/auth/";
        var index = tokenUri.indexOf(delimiter);
        if (index == -1) {
            throw new IllegalStateException("Unable to extract base from token URI.");
        }
        // Only the first "/auth/" counts. Its trailing slash is dropped: for "h/auth/realms/demo"
        // the index is 1 and the end is 1 + 6 - 1 = 6, giving "h/auth". A URI without "/auth/"
        // fails construction.
        return tokenUri.substring(0, index + delimiter.length() - 1);
    }

    /**
     * Extracts the name of the federation realm from the uri of the token endpoint.
     * @param tokenUri The URI of the token endpoint.
     * @return The realm's name.
     */
    private String extractRealm(String tokenUri) {
        // The realm is the text between the first "/realms/" and the next "/". If that segment
        // can't be found, construction fails with IllegalStateException.
        return CharSequences.extract(tokenUri, "/realms/", "/", 0)
                .orElseThrow(() -> new IllegalStateException("Unable to extract realm from token URI."))
                .toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OAuth2Grant authenticate() throws OAuth2Exception {
        // The assignment keeps the cache in step, so every explicit authentication, including the
        // lazy one in getGrant(), replaces the held grant.
        return (this.grant = super.authenticate());
    }

    /**
     * Gets the users of the federation.
     * @return The list of users.
     * @throws OAuth2Exception If an error occurs during the autentication.
     */
    public List<User> findUsers() throws OAuth2Exception {
        try {
            // The admin users endpoint is called with the client's own grant as bearer token.
            return getHttpClient().get(String.format("%s/admin/realms/%s/users", this.baseUrl, this.realm),
                    null,
                    MultiValueMap.of("Authorization",
                            HttpAuthorization.bearer(this.getGrant()).format()),
                    HttpClient.ContentReader.forJson(new ParameterizedTypeReference<List<Map<String, Object>>>() {}))
            .stream().map(attributeMap -> {
                // Entries without an "email" attribute are dropped, so the list can be shorter
                // than what the server returned.
                var email = attributeMap.get("email");
                return email != null ? OAuth2AuthenticationManager.createUser(email.toString(), toUserAttributes(attributeMap)) : null;
            }).filter(Objects::nonNull).toList();
        } catch (IOException ex) {
            // Only I/O failures are wrapped here; an OAuth2Exception from getGrant() passes
            // through unchanged.
            throw new OAuth2Exception("Unable to find users.", ex);
        }
    }

    /**
     * Converts the attributes of a user of the admin API to those read by {@link OAuth2AuthenticationManager#createUser}.
     * @param attributeMap The attributes of the user representation.
     * @return The attributes as text, the names also under their OpenId Connect claims.
     */
    private static Map<String, String> toUserAttributes(Map<String, Object> attributeMap) {
        var attributes = new HashMap<String, String>();
        attributeMap.forEach((name, value) -> {
            if (value != null) {
                attributes.put(name, value.toString());
            }
        });
        // The admin API gives firstName and lastName where createUser reads the given_name and
        // family_name claims.
        if (attributes.containsKey("firstName")) {
            attributes.put("given_name", attributes.get("firstName"));
        }
        if (attributes.containsKey("lastName")) {
            attributes.put("family_name", attributes.get("lastName"));
        }
        return attributes;
    }

    /**
     * Impersonates the provided user.
     * @param user The user.
     * @return The grant of the federation server in exchange for which debited credentials.
     * @throws OAuth2Exception If an error occurs during the authentication.
     */
    public OAuth2Grant impersonate(@NonNull User user) throws OAuth2Exception {
        return this.impersonate(user.getUid());
    }

    /**
     * Impersonates the user identified by the provided user UID.
     * @param userUid The uid of the user.
     * @return The grant of the federation server in exchange for which debited credentials.
     * @throws OAuth2Exception If an error occurs during the authentication.
     */
    public OAuth2Grant impersonate(@NonNull String userUid) throws OAuth2Exception {
        try {
            // This is a token exchange: the client's own access token is the subject token, and
            // requested_subject names the user. Client credentials always go in the form body
            // here, whatever the basicAuthentication flag says.
            return getHttpClient().post(String.format("%s/realms/%s/protocol/openid-connect/token",
                    this.baseUrl, this.realm),
                    null,
                    null,
                    HttpClient.ContentWriter.forFormData(MultiValueMap.ofEntries(
                            MultiValueMap.entry("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange"),
                            MultiValueMap.entry("scope", String.join(" ", this.getScopes())),
                            MultiValueMap.entry("client_id", this.getClientId()),
                            MultiValueMap.entry("client_secret", this.getClientSecret()),
                            MultiValueMap.entry("subject_token", this.getGrant().getAccessToken()),
                            MultiValueMap.entry("requested_token_type", "urn:ietf:params:oauth:token-type:refresh_token"),
                            MultiValueMap.entry("requested_subject", userUid)
                    )),
                    HttpClient.ContentReader.forJson(OAuth2Grant.Mapping.class))
            .toGrant(this);
        } catch (IOException ex) {
            throw new OAuth2Exception("Unable to impersonate user.", ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result<SecurityToken, Exception> tryGetAuthorizationToken(@NonNull String userId) {
        // Each call fetches the whole user list before looking up userId. A missing user, a failed
        // lookup or a failed impersonation ends up in the returned Result instead of being thrown.
        return Result.of(() ->
                this.impersonate(
                        Identifiable.find(userId, this.findUsers())
                        .orElseThrow(() -> new OAuth2Exception("Unable to get token for missing user \"" + userId  + "\"."))
                )
        );
    }

}
