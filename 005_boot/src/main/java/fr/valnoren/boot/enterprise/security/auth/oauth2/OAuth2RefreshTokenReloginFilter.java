/*
 * Decides whether an OAuth2 login is still usable by checking that Spring's authorized client
 * service holds a client for it. What happens on an invalid login is left to the parent
 * OAuth2ReloginFilter.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;

@RequiredArgsConstructor
public class OAuth2RefreshTokenReloginFilter extends OAuth2ReloginFilter {
    @NonNull
    private final OAuth2AuthorizedClientService authorizedClientService;

    @Override
    public boolean isValid(OAuth2AuthenticationToken authenticationToken) {
        // Looks up by registration id and principal name; a null result, such as after the stored
        // client was removed, makes the login invalid.
        return authorizedClientService.loadAuthorizedClient(authenticationToken.getAuthorizedClientRegistrationId(),
            authenticationToken.getName()) != null;
    }
}
