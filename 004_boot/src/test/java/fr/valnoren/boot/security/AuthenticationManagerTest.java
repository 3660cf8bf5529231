/*
 * Checks three AuthenticationManager kinds. The empty one gives no user, and the anonymous
 * single-user one gives a user. The OAuth2 one reads the user from the OAuth2AuthenticationToken
 * held in the SecurityContextHolder.
 */
package fr.valnoren.boot.security;

import fr.valnoren.boot.security.auth.oauth2.OAuth2AuthenticationManager;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.user.DefaultOAuth2User;

import static org.assertj.core.api.Assertions.assertThat;

class AuthenticationManagerTest
{
    @AfterEach
    void clearContext()
    {
        // The security context is held per thread, so it is cleared to keep this test's token out
        // of later tests.
        SecurityContextHolder.clearContext();
    }

    @Test
    void resolvesNoUserTheAnonymousUserOrTheOAuth2User()
    {
        assertThat(new EmptyAuthenticationManager().getAuthenticatedUser()).isEmpty();
        assertThat(SingleUserAuthenticationManager.forAnonymous().getAuthenticatedUser()).isPresent();

        final var manager = new OAuth2AuthenticationManager();
        // With nothing in the context, the OAuth2 manager gives no user.
        assertThat(manager.getAuthenticatedUser()).isEmpty();
        final var principal = new DefaultOAuth2User(List.of(new SimpleGrantedAuthority("USER")),
                Map.of("id", "u1", "sub", "jo", "email", "jo@valnoren.test", "given_name", "Jo"), "sub");
        SecurityContextHolder.getContext().setAuthentication(new OAuth2AuthenticationToken(principal, principal.getAuthorities(), "marco"));

        final var user = manager.getAuthenticatedUser().orElseThrow();
        // The user id is taken from the principal's name, that is, from sub, while the id
        // attribute is ignored here.
        assertThat(user.getId()).isEqualTo("jo");
        assertThat(user.getEmail()).isEqualTo("jo@valnoren.test");
        assertThat(user.getFirstName()).isEqualTo("Jo");
        // No organization attribute is given, so the user falls back to the UNDEFINED marker.
        assertThat(user.getOrganization()).isEqualTo("<UNDEFINED>");
    }
}
