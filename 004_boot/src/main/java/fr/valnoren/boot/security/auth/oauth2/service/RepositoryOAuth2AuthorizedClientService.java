package fr.valnoren.boot.security.auth.oauth2.service;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

/**
 * The implementation of OAuth2 client repository service based on a persistence storage.
 * <p>
 * As opposed to the in memory implementation by Spring, this service persists authorized clients to keep on providing access to the
 * client resources even for server restart.
 * </p>
 */
@RequiredArgsConstructor
public class RepositoryOAuth2AuthorizedClientService implements OAuth2AuthorizedClientService
{
    @NonNull
    private final ClientRegistrationRepository clientRegistrationRepository;

    @NonNull
    private final DataRepository<OAuth2AuthorizedClientInfo> authorizedClientInfoRepository;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends OAuth2AuthorizedClient> T loadAuthorizedClient(@NonNull final String clientRegistrationId,
            @NonNull final String principalName)
    {
        // Returns null when no row matches, as the Spring interface expects for unknown clients;
        // throws IllegalStateException if the registration is gone.
        return (T)findInfo(clientRegistrationId, principalName).map(info -> info.build(clientRegistrationRepository)).orElse(null);
    }

    public void saveAuthorizedClient(final OAuth2AuthorizedClient authorizedClient, final Authentication principal)
    {
        // Clients without a refresh token are rejected here with IllegalStateException before
        // anything is saved. The row saved before for this registration and user is replaced, so
        // only the latest tokens are loaded.
        final var info = OAuth2AuthorizedClientInfo.from(authorizedClient, principal);
        removeAuthorizedClient(info.getClientRegistrationId(), info.getPrincipalName());
        authorizedClientInfoRepository.saveItem(info);
    }

    public void removeAuthorizedClient(final String clientRegistrationId, final String principalName)
    {
        // Does nothing when no row is stored for this registration and user.
        findInfo(clientRegistrationId, principalName).ifPresent(authorizedClientInfoRepository::deleteItem);
    }

    private Optional<OAuth2AuthorizedClientInfo> findInfo(@NonNull final String clientRegistrationId,
            @NonNull final String principalName)
    {
        // Matches on both registration id and principal name, the two indexed columns of the
        // entity.
        return authorizedClientInfoRepository.findItem(new DataFilter(
                new LogicalExpression(new ComparisonExpression("clientRegistrationId", ComparisonOperator.EQUALS, clientRegistrationId),
                        LogicalOperator.AND, new ComparisonExpression("principalName", ComparisonOperator.EQUALS, principalName))));
    }
}
