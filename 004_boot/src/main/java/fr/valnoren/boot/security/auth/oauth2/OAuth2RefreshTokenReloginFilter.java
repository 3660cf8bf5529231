/*
 * Relogin filter that treats a token as valid only while the authorized client service still holds
 * a client for the token's registration id and principal name; a missing client gives false.
 */
package fr.valnoren.boot.security.auth.oauth2;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;

@RequiredArgsConstructor
public class OAuth2RefreshTokenReloginFilter extends OAuth2ReloginFilter
{
    @NonNull
    private final OAuth2AuthorizedClientService authorizedClientService;

    @Override
    public boolean isValid(final OAuth2AuthenticationToken authenticationToken)
    {
        return authorizedClientService.loadAuthorizedClient(authenticationToken.getAuthorizedClientRegistrationId(),
                authenticationToken.getName()) != null;
    }
}
