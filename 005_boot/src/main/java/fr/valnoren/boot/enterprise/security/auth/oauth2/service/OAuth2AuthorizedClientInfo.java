/*
 * Maps an authorized OAuth2 client (registration id, principal name, access token and refresh
 * token) to a flat JPA row and back. from turns a live client and the authenticating principal
 * into a row with no id yet, storing the token type as its string value and the scopes as one
 * comma-separated string. build reverses this and looks the registration up again through a
 * ClientRegistrationRepository. The two indexed columns are the ones the lookup service filters
 * on.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2.service;

import fr.valnoren.boot.data.DataObject;

import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;

/**
 * Equality and hash code use only uid, and force = true lets the no-argument constructor JPA needs
 * set the final fields to null.
 */
@Entity
@Table(indexes = {
        @Index(columnList = "clientRegistrationId"),
        @Index(columnList = "principalName")
})
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor(force = true)
public final class OAuth2AuthorizedClientInfo implements DataObject<Long> {

    private static final long serialVersionUID = 5097537656697898217L;

    @Id
    @GeneratedValue
    @EqualsAndHashCode.Include
    @ToString.Include
    private final Long uid;

    @ToString.Include
    @Column(nullable = false)
    @NonNull
    private final String clientRegistrationId;

    @ToString.Include
    @Column(nullable = false, length = 1024)
    @NonNull
    private final String principalName;

    // Holds the token type's string value, or null; build recognises only the bearer type and maps
    // any other value back to null.
    @ToString.Include
    private final String accessTokenType;

    @ToString.Include
    @Column(nullable = false, length = 4096)
    @NonNull
    private final String accessTokenValue;

    @ToString.Include
    private final Instant accessTokenIssuedAt;

    // Lombok's @NonNull makes the all-args constructor throw NullPointerException on null, so from
    // fails when the access token has no expiry time.
    @ToString.Include
    @Column(nullable = false)
    @NonNull
    private final Instant accessTokenExpiresAt;

    // Scopes joined with commas, for example {read, write} is stored as "read,write"; an empty
    // scope set is stored as the empty string.
    @ToString.Include
    @Column(nullable = false, length = 4096)
    @NonNull
    private final String accessTokenScopes;

    @ToString.Include
    @Column(length = 4096)
    @NonNull
    private final String refreshTokenValue;

    // Also @NonNull, so a refresh token without an issue time makes from throw, unlike
    // accessTokenIssuedAt, which may be null.
    @ToString.Include
    @NonNull
    private final Instant refreshTokenIssuedAt;

    public static OAuth2AuthorizedClientInfo from(@NonNull OAuth2AuthorizedClient authorizedClient, @NonNull Authentication principal) {
        // Access Token (required)
        OAuth2AccessToken accessToken = authorizedClient.getAccessToken();
        OAuth2AccessToken.TokenType accessTokenType = accessToken.getTokenType();

        // Refresh Token (required)
        OAuth2RefreshToken refreshToken = authorizedClient.getRefreshToken();
        // The refresh columns are required, so a client without a refresh token is rejected here,
        // and the caller of saveAuthorizedClient gets the IllegalStateException.
        if (refreshToken == null) {
            throw new IllegalStateException("No refresh token present.");
        }

        // uid is left null so the persistence layer generates it on save.
        return new OAuth2AuthorizedClientInfo(
                null,
                authorizedClient.getClientRegistration().getRegistrationId(),
                principal.getName(),
                (accessTokenType != null ? accessTokenType.getValue() : null),
                accessToken.getTokenValue(),
                accessToken.getIssuedAt(),
                accessToken.getExpiresAt(),
                String.join(",", accessToken.getScopes()),
                refreshToken.getTokenValue(),
                refreshToken.getIssuedAt()
        );
    }

    // The registration is stored only by id and resolved on each call, so one removed from the
    // repository since saving makes this throw IllegalStateException.
    public OAuth2AuthorizedClient build(@NonNull ClientRegistrationRepository clientRegistrationRepository) {

        ClientRegistration clientRegistration = clientRegistrationRepository.findByRegistrationId(clientRegistrationId);
        if (clientRegistration == null) {
            throw new IllegalStateException("clientRegistration == null");
        }

        // Access Token (required)
        OAuth2AccessToken accessToken = new OAuth2AccessToken(
                OAuth2AccessToken.TokenType.BEARER.getValue().equalsIgnoreCase(accessTokenType) ? OAuth2AccessToken.TokenType.BEARER : null,
                accessTokenValue,
                accessTokenIssuedAt,
                accessTokenExpiresAt,
                accessTokenScopes.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(List.of(accessTokenScopes.split(",")))
        );

        // Refresh Token (required)
        OAuth2RefreshToken refreshToken = new OAuth2RefreshToken(
                refreshTokenValue,
                refreshTokenIssuedAt
        );

        // The scope string was split back on commas, so "read,write" becomes the ordered set
        // {read, write} and the empty string an empty set.
        return new OAuth2AuthorizedClient(
                clientRegistration,
                principalName,
                accessToken,
                refreshToken
        );
    }
}
