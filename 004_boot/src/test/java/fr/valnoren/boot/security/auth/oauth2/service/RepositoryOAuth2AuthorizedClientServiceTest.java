/*
 * Tests the JPA-backed authorized-client service and the re-login filter that depends on it,
 * against the in-memory database of a JPA test slice. The first test saves, loads and re-saves a
 * client for one registration and principal. It checks that a second save replaces the stored row
 * instead of adding one, and that long token values come back whole. The second test drives
 * OAuth2RefreshTokenReloginFilter with the same service, first while the client is stored and then
 * after it is removed. The security context is a thread-wide holder, so it is cleared after each
 * test.
 */
package fr.valnoren.boot.security.auth.oauth2.service;

import fr.valnoren.boot.security.auth.oauth2.OAuth2RefreshTokenReloginFilter;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;
import org.springframework.security.oauth2.core.user.DefaultOAuth2User;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Authorized clients stored through JPA on in-memory H2, and the re-login when the stored client is gone.
 */
@DataJpaTest
class RepositoryOAuth2AuthorizedClientServiceTest
{
    /**
     * Limits the JPA slice to the packages of the authorized-client entity and its repository, so
     * the test context builds only that entity and repository.
     */
    @Configuration
    @EntityScan(basePackageClasses = OAuth2AuthorizedClientInfo.class)
    @EnableJpaRepositories(basePackageClasses = OAuth2AuthorizedClientInfoRepository.class)
    static class Persistence
    {
    }

    /**
     * Registration id "marco" is the key the service loads and removes by, and it also ends the
     * expected redirect URL "/oauth2/authorization/marco".
     */
    private static final ClientRegistration MARCO = ClientRegistration.withRegistrationId("marco")
            .clientId("marco")
            .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
            .tokenUri("http://idp.test/token")
            .build();

    /**
     * Injected from the JPA slice and shared by every service this class builds, so row counts can
     * be checked on it directly.
     */
    @Autowired
    private OAuth2AuthorizedClientInfoRepository repository;

    @AfterEach
    void clearContext()
    {
        // The second test puts an authentication in the holder; without clearing, it would still
        // be there for the next test on the same thread.
        SecurityContextHolder.clearContext();
    }

    private RepositoryOAuth2AuthorizedClientService service()
    {
        // Only MARCO is registered, so loads by registration id "marco" can resolve it.
        return new RepositoryOAuth2AuthorizedClientService(new InMemoryClientRegistrationRepository(MARCO), repository);
    }

    private static OAuth2AuthorizedClient client(final String accessToken)
    {
        // The access token is valid for 300 seconds from now, and the refresh token value is
        // derived from the access token, so "t1" gives "r-t1".
        final var now = Instant.now();
        return new OAuth2AuthorizedClient(MARCO, "jo",
                new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER, accessToken, now, now.plusSeconds(300)),
                new OAuth2RefreshToken("r-" + accessToken, now));
    }

    @Test
    void savedClientIsLoadedAndASecondLoginReplacesIt()
    {
        final var service = service();
        final var principal = new TestingAuthenticationToken("jo", null);

        // Saved under principal name "jo", the same name the loads below pass.
        service.saveAuthorizedClient(client("t1"), principal);
        assertThat(service.<OAuth2AuthorizedClient>loadAuthorizedClient("marco", "jo").getAccessToken().getTokenValue()).isEqualTo("t1");

        // A second save for the same registration and principal must replace the first.
        service.saveAuthorizedClient(client("t2"), principal);
        final OAuth2AuthorizedClient loaded = service.loadAuthorizedClient("marco", "jo");
        assertThat(loaded.getAccessToken().getTokenValue()).isEqualTo("t2");
        assertThat(loaded.getRefreshToken().getTokenValue()).isEqualTo("r-t2");
        // One row after two saves shows that the second save overwrote the row instead of
        // inserting a new one.
        assertThat(repository.count()).isEqualTo(1);

        // A 1000-character access token gives a refresh token of "r-" plus 1000 characters, 1002
        // in all; the size check shows the stored value is not cut short.
        service.saveAuthorizedClient(client("t".repeat(1000)), principal);
        assertThat(service.<OAuth2AuthorizedClient>loadAuthorizedClient("marco", "jo").getRefreshToken().getTokenValue()).hasSize(1002);
    }

    @Test
    void removedClientSendsTheUserThroughLoginAgain() throws Exception
    {
        final var service = service();
        // Stored under "jo", the same name the OAuth2 user below reports.
        service.saveAuthorizedClient(client("t1"), new TestingAuthenticationToken("jo", null));
        // With "sub" as the name attribute key, the user's name is "jo", so the filter looks up
        // the client ("marco", "jo") saved above.
        final var user = new DefaultOAuth2User(List.of(new SimpleGrantedAuthority("USER")), Map.of("sub", "jo"), "sub");
        SecurityContextHolder.getContext().setAuthentication(new OAuth2AuthenticationToken(user, user.getAuthorities(), "marco"));
        final var filter = new OAuth2RefreshTokenReloginFilter(service);

        final var chain = new MockFilterChain();
        filter.doFilter(new MockHttpServletRequest("GET", "/page"), new MockHttpServletResponse(), chain);
        // A recorded request means the filter passed the call down the chain while the client was
        // still stored.
        assertThat(chain.getRequest()).isNotNull();

        // With the client removed, the same authentication now has no stored client to match.
        service.removeAuthorizedClient("marco", "jo");
        final var request = new MockHttpServletRequest("GET", "/page");
        // The session is created before filtering so that its invalidation can be checked
        // afterwards.
        final var session = (MockHttpSession)request.getSession(true);
        final var response = new MockHttpServletResponse();
        filter.doFilter(request, response, new MockFilterChain());
        // The filter answers with a redirect to the registration's authorization endpoint, clears
        // the authentication and invalidates the session.
        assertThat(response.getRedirectedUrl()).isEqualTo("/oauth2/authorization/marco");
        assertThat(SecurityContextHolder.getContext().getAuthentication()).isNull();
        assertThat(session.isInvalid()).isTrue();
    }
}
