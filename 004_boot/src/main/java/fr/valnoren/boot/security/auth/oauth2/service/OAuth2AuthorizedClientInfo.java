/*
 * Persists an OAuth2 authorized client as one JPA row of plain columns and turns it back into a
 * Spring authorized client. from reads the registration id, principal name, access token fields
 * and refresh token off the client and its authentication; build resolves the registration again
 * by id and recreates both tokens from the stored columns. Registration id and principal name each
 * have an index, and equality and hash code use the uid alone.
 */
package fr.valnoren.boot.security.auth.oauth2.service;

import fr.valnoren.boot.data.DataObject;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;

/**
 * The implementation of an OAuth2 authorized client.
 * <p>
 * As opposed to {@link OAuth2AuthorizedClient}, this info is not instantiated consistently but is serialized into the persistence
 * storage to meet JPA requirements.
 * </p>
 */
@Value
@Entity
@NoArgsConstructor(force = true)
@RequiredArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(indexes = { @Index(columnList = "clientRegistrationId"), @Index(columnList = "principalName") })
public class OAuth2AuthorizedClientInfo implements DataObject<Long>
{
    private static final long serialVersionUID = 5097537656697898217L;

    // Left null by from so the persistence layer assigns a new key when the row is saved.
    @EqualsAndHashCode.Include
    @Id
    @GeneratedValue
    Long uid;

    @NonNull
    @Column(nullable = false)
    String clientRegistrationId;

    @NonNull
    @Column(nullable = false, length = 1024)
    String principalName;

    // May be null; build maps it back to the bearer type only when it equals bearer, ignoring
    // case.
    String accessTokenType;

    @NonNull
    @Column(nullable = false, length = 4096)
    String accessTokenValue;

    Instant accessTokenIssuedAt;

    @NonNull
    @Column(nullable = false)
    Instant accessTokenExpiresAt;

    // Scopes joined by commas, for example read and write stored as read,write, which build splits
    // back into an ordered set.
    @NonNull
    @Column(nullable = false, length = 4096)
    String accessTokenScopes;

    // Required since from refuses clients that have no refresh token.
    @NonNull @Column(length = 4096) String refreshTokenValue;

    @NonNull Instant refreshTokenIssuedAt;

    public static OAuth2AuthorizedClientInfo from(@NonNull final OAuth2AuthorizedClient authorizedClient,
            @NonNull final Authentication principal)
    {
        final var accessToken = authorizedClient.getAccessToken();
        final var accessTokenType = accessToken.getTokenType();
        final var refreshToken = authorizedClient.getRefreshToken();

        // Only clients carrying a refresh token are stored; others raise IllegalStateException and
        // nothing is built.
        if(refreshToken != null)
        {
            return new OAuth2AuthorizedClientInfo(null, //
                    authorizedClient.getClientRegistration().getRegistrationId(), //
                    principal.getName(), //
                    accessTokenType != null ? accessTokenType.getValue() : null, //
                    accessToken.getTokenValue(), //
                    accessToken.getIssuedAt(), //
                    accessToken.getExpiresAt(), //
                    String.join(",", accessToken.getScopes()), //
                    refreshToken.getTokenValue(), //
                    refreshToken.getIssuedAt());
        }
        else
        {
            throw new IllegalStateException("No refresh token present.");
        }
    }

    public OAuth2AuthorizedClient build(@NonNull final ClientRegistrationRepository clientRegistrationRepository)
    {
        // The registration is not stored in the row, so it must still be known to the repository,
        // or build throws IllegalStateException.
        final var clientRegistration = clientRegistrationRepository.findByRegistrationId(clientRegistrationId);

        if(clientRegistration != null)
        {
            final var accessToken = new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER.getValue().equalsIgnoreCase(accessTokenType)
                    ? OAuth2AccessToken.TokenType.BEARER : null, accessTokenValue, accessTokenIssuedAt, accessTokenExpiresAt,
                    new LinkedHashSet<>(List.of(accessTokenScopes.split(","))));
            final var refreshToken = new OAuth2RefreshToken(refreshTokenValue, refreshTokenIssuedAt);

            // The principal name comes from the row, so the rebuilt client keeps the name it was
            // saved under.
            return new OAuth2AuthorizedClient(clientRegistration, principalName, accessToken, refreshToken);
        }
        else
        {
            throw new IllegalStateException("clientRegistration == null");
        }
    }
}
