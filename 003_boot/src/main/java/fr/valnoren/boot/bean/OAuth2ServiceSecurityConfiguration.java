/*
 * Builds the resource-server chain for REST services when the idp service flag is set. Requests
 * carry bearer JWTs, which Spring validates before the converter runs. The converter then loads
 * the user from the "marco" registration's user-info endpoint with that token. The result is an
 * OAuth2AuthenticationToken, the same type the browser login produces. Protected paths come from a
 * property list; CSRF and anonymous access are disabled.
 */
package fr.valnoren.boot.bean;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.userinfo.DefaultOAuth2UserService;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserRequest;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@ConditionalOnProperty("boot.marco.idp.service.enabled")
public class OAuth2ServiceSecurityConfiguration {

	public static final String SERVICE_BASE_PATH = "/service/rest";
	public static final String ANY_PATH_PATTERN = "/**";
	public static final String ANY_SERVICE_PATH_PATTERN = SERVICE_BASE_PATH + ANY_PATH_PATTERN;

	/**
	 * "#{{}}" yields an empty list when the property is absent.
	 */
	@Value("${boot.marco.idp.service.paths:#{{}}}")
	private List<String> servicePaths;

	@Bean
	public SecurityFilterChain serviceSecurityFilterChain(HttpSecurity http,
			ClientRegistrationRepository clientRegistrationRepository) throws Exception {
		return http
		// @formatter:off
			.securityContext(c -> c.requireExplicitSave(false))
			.authorizeHttpRequests(r -> {
				if (servicePaths.isEmpty()) {
					r.requestMatchers(ANY_SERVICE_PATH_PATTERN).authenticated();
				} else {
					for (String servicePath : servicePaths) {
						r.requestMatchers(servicePath + ANY_PATH_PATTERN).authenticated();
					}
				}
				// Added last so the protected paths above are matched first.
				r.requestMatchers(ANY_PATH_PATTERN).permitAll();
			})
			.oauth2ResourceServer(c -> c
				.jwt(j -> j
					.jwtAuthenticationConverter(jwt -> {
						// Runs on every request: the JWT's value and times are rewrapped as a
						// bearer access token for the user-info call.
						OAuth2AccessToken accessToken = new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER, jwt.getTokenValue(), jwt.getIssuedAt(),
								jwt.getExpiresAt());
						DefaultOAuth2UserService userService = new DefaultOAuth2UserService();
						ClientRegistration clientRegistration = clientRegistrationRepository.findByRegistrationId("marco");
						OAuth2User user = userService
								.loadUser(new OAuth2UserRequest(clientRegistration, accessToken));
						// Tagged with the "marco" registration id, so downstream code sees the
						// same id as after browser login.
						return new OAuth2AuthenticationToken(user, user.getAuthorities(),
								clientRegistration.getRegistrationId());
					})
				)
			)
			.anonymous(c -> c.disable())
			.csrf(c -> c.disable())
		// @formatter:on
				.build();
	}

}
