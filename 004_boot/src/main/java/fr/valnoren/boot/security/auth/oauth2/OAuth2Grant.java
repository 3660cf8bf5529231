package fr.valnoren.boot.security.auth.oauth2;

import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.security.SecurityToken;

import java.time.Instant;

import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The grant received from an OAuth2 authorization server, with the client that renews it.
 */
@Getter
@RequiredArgsConstructor
public class OAuth2Grant implements SecurityToken
{
    /**
     * The client that issued this grant and renews it.
     */
    @NonNull
    private final OAuth2Client renewer;

    /**
     * The refresh token, {@code null} when the server gave none.
     */
    private final String refreshToken;

    @NonNull
    private final String accessToken;

    /**
     * The expiry of the access token, {@code null} when the server gave none.
     */
    private final Instant expiresAt;

    /**
     * The access token is the value sent as bearer.
     */
    @Override
    public String getValue()
    {
        return accessToken;
    }

    /**
     * Valid until the access token expires; a grant without expiry stays valid.
     */
    public boolean isValid()
    {
        return expiresAt == null || Instant.now().isBefore(expiresAt);
    }

    /**
     * Get a new grant from the renewer; an {@link OAuth2Exception} comes wrapped in a {@link Rethrowable}.
     */
    public OAuth2Grant renew()
    {
        try
        {
            return renewer.renewGrant(this);
        }
        catch(OAuth2Exception ex)
        {
            throw new Rethrowable(ex);
        }
    }

    /**
     * The JSON response of a token endpoint.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Mapping
    {
        @JsonProperty("access_token")
        private String accessToken;

        @JsonProperty("refresh_token")
        private String refreshToken;

        /**
         * Seconds from the response until the access token expires.
         */
        @JsonProperty("expires_in")
        private Long expiresIn;

        @JsonProperty("token_type")
        private String tokenType;

        public OAuth2Grant toGrant(@NonNull final OAuth2Client renewer)
        {
            return new OAuth2Grant(renewer, refreshToken, accessToken,
                    expiresIn != null ? Instant.now().plusSeconds(expiresIn) : null);
        }
    }
}
