/*
 * Builds the browser-facing security chain when the idp client flag is set. Login goes through the
 * "marco" registration, with a resolver that adds prompt=none for users already signed in through
 * OAuth2. Logout invalidates the session, deletes its cookie and redirects to the IDP's endsession
 * address. Configured patterns require login, CSRF is on, a CSP header is added if directives are
 * set, and a refresh-token relogin filter runs after authorization. A request-scoped bean exposes
 * the current user's authorized client to other beans.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.security.auth.oauth2.OAuth2RefreshTokenReloginFilter;
import fr.valnoren.boot.spring.web.http.HttpSessions;

import java.net.URL;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.DefaultOAuth2AuthorizationRequestResolver;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizationRequestResolver;
import org.springframework.security.oauth2.core.endpoint.OAuth2AuthorizationRequest;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.web.context.annotation.RequestScope;

@Configuration
@ConditionalOnProperty("boot.marco.idp.client.enabled")
public class OAuth2ClientSecurityConfiguration {

	/**
	 * Defaults to null, which leaves the CSP builder without directives.
	 */
	@Value("${boot.security.csp.directives:#{null}}")
	private String securityCspDirectives;

	@Value("${boot.marco.idp.url}")
	private URL idpUrl;

	@Value("${boot.marco.idp.client.patterns}")
	private List<String> patterns;

	/**
	 * Rebuilt for each request, so it always reflects the user of that request.
	 */
	@RequestScope
	@Bean
	protected OAuth2AuthorizedClient oauth2AuthorizedClient(OAuth2AuthorizedClientService authorizedClientService) {
		// Requires the current authentication to be an OAuth2AuthenticationToken; with any other
		// type the cast throws, and with none the following calls fail.
		OAuth2AuthenticationToken authenticationToken = (OAuth2AuthenticationToken) SecurityContextHolder.getContext()
				.getAuthentication();
		return authorizedClientService.loadAuthorizedClient(authenticationToken.getAuthorizedClientRegistrationId(),
				authenticationToken.getName());
	}

	@Bean
	public SecurityFilterChain clientSecurityFilterChain(HttpSecurity http) throws Exception {
		var clientRegistrationRepository = Component.get(ClientRegistrationRepository.class);
		var authorizedClientService = Component.get(OAuth2AuthorizedClientService.class);
		// The IDP URL's text with "/endsession" appended becomes the post-logout redirect.
		var logoutUrl = idpUrl + "/endsession";

		return http
		// @formatter:off
			.securityContext(c -> c.requireExplicitSave(false))	
			.oauth2Login(l -> l
					.loginPage("/oauth2/authorization/marco")			
					.authorizationEndpoint(e -> e
						.authorizationRequestResolver(authorizationRequestResolver(clientRegistrationRepository))
					)
			)
			.logout(l -> l
				.logoutSuccessUrl(logoutUrl)
				.invalidateHttpSession(true)
				.deleteCookies(HttpSessions.getCookieName())
			)
			.authorizeHttpRequests(r -> {
				if (patterns.isEmpty()) {
					r.requestMatchers("/**").authenticated();
				} else {
					for (String pattern : patterns) {
						r.requestMatchers(pattern).authenticated();
					}
					// Must follow the pattern rules, since rules are matched in order and this one
					// matches everything.
					r.anyRequest().permitAll();
				}
			})
			.anonymous(c -> c.disable())
			.csrf(Customizer.withDefaults())
			.headers(c -> c
				.contentSecurityPolicy(p -> {
					if (securityCspDirectives != null) {
						p.policyDirectives(securityCspDirectives);
					}
				})
			)
			.addFilterAfter(new OAuth2RefreshTokenReloginFilter(authorizedClientService), AuthorizationFilter.class)
		// @formatter:on
				.build();
	}

	/**
	 * The base path matches the login page, whose last segment "marco" selects the registration.
	 */
	private OAuth2AuthorizationRequestResolver authorizationRequestResolver(
			ClientRegistrationRepository clientRegistrationRepository) {
		DefaultOAuth2AuthorizationRequestResolver authorizationRequestResolver = new DefaultOAuth2AuthorizationRequestResolver(
				clientRegistrationRepository, "/oauth2/authorization");
		authorizationRequestResolver.setAuthorizationRequestCustomizer(authorizationRequestCustomizer());
		return authorizationRequestResolver;
	}

	private Consumer<OAuth2AuthorizationRequest.Builder> authorizationRequestCustomizer() {
		return customizer -> customizer.additionalParameters(params -> {
			// An existing OAuth2 login makes the IDP re-authenticate silently instead of showing
			// its login screen.
			if (SecurityContextHolder.getContext().getAuthentication() instanceof OAuth2AuthenticationToken) {
				params.put("prompt", "none");
			}
		});
	}

}
