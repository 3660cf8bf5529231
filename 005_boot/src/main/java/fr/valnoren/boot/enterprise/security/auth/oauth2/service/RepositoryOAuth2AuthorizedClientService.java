/*
 * Implements Spring Security's OAuth2AuthorizedClientService on a generic data repository, so
 * authorized clients persist as OAuth2AuthorizedClientInfo rows. Load and remove both find a row
 * through findInfo, which filters on registration id and principal name. Save converts the client
 * with OAuth2AuthorizedClientInfo.from, and load turns a found row back into a client with build
 * and the injected ClientRegistrationRepository.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2.service;

import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.data.filtering.DataFilter;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

@AllArgsConstructor
public class RepositoryOAuth2AuthorizedClientService implements OAuth2AuthorizedClientService {
    @NonNull
    private final ClientRegistrationRepository clientRegistrationRepository;

    @NonNull
    private final DataRepository<OAuth2AuthorizedClientInfo> authorizedClientInfoRepository;

    /**
     * Returns null when no row matches; the cast is unchecked because build yields a plain
     * OAuth2AuthorizedClient.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends OAuth2AuthorizedClient> T loadAuthorizedClient(@NonNull String clientRegistrationId, @NonNull String principalName) {
        return findInfo(clientRegistrationId, principalName)
                .map(info -> (T) info.build(this.clientRegistrationRepository))
                .orElse(null);
    }

    /**
     * Each call builds a fresh entity without a uid; from throws IllegalStateException when the
     * client has no refresh token.
     */
    @Override
    public void saveAuthorizedClient(OAuth2AuthorizedClient authorizedClient, Authentication principal) {
        // Save the info to database
        this.authorizedClientInfoRepository.saveItem(OAuth2AuthorizedClientInfo.from(authorizedClient, principal));
    }

    /**
     * Does nothing when no row matches.
     */
    @Override
    public void removeAuthorizedClient(String clientRegistrationId, String principalName) {
        findInfo(clientRegistrationId, principalName)
                .ifPresent(authorizedClientInfoRepository::deleteItem);
    }

    /**
     * Matches rows whose clientRegistrationId and principalName both equal the arguments.
     */
    private Optional<OAuth2AuthorizedClientInfo> findInfo(@NonNull String clientRegistrationId, @NonNull String principalName) {
        DataFilter dataFilter = new DataFilter(
                new LogicalExpression(
                        new ComparisonExpression("clientRegistrationId", ComparisonOperator.EQUALS, clientRegistrationId),
                        LogicalOperator.AND,
                        new ComparisonExpression("principalName", ComparisonOperator.EQUALS, principalName)));
        return this.authorizedClientInfoRepository.getItem(dataFilter);
    }
}
