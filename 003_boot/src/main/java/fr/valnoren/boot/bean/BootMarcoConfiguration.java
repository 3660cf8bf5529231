/*
 * Declares the beans that talk to the marco identity provider. Three URLs come from properties,
 * and two OIDC clients are built from client registrations looked up by id. A grant provider is
 * bound to the user-session service URL, and an authentication manager is also declared. The
 * nested configurations add property files by profile: the base file in every profile, plus a dev,
 * test or prod file when that profile is active. Every bean is lazy, so its registration lookup
 * happens only when the bean is first requested.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.marco.idp.RestUserSessionClient;
import fr.valnoren.boot.security.auth.oauth2.OAuth2AuthenticationManager;
import fr.valnoren.boot.security.auth.oauth2.OAuth2GrantProvider;
import fr.valnoren.boot.security.auth.oidc.OidcClient;
import fr.valnoren.boot.security.auth.oidc.impl.KeycloakClient;
import fr.valnoren.boot.security.auth.oidc.impl.SimpleOidcClient;

import java.net.URL;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

@Configuration
public class BootMarcoConfiguration {

	@Getter
	@Value("${boot.marco.site.url}")
	private URL siteUrl;

	@Getter
	@Value("${boot.marco.idp.url}")
	private URL idpUrl;

	@Value("${boot.marco.service.userSession.url}")
	private URL userSessionServiceUrl;

	@Lazy
	@Bean
	public OidcClient marcoOidcClient(ClientRegistrationRepository clientRegistrationRepository) {
		// Needs a client registration with id "marco" in the repository.
		return new SimpleOidcClient(clientRegistrationRepository.findByRegistrationId("marco"));
	}

	/**
	 * Never created under the dev profile, and it uses its own "marcoProxy" registration, so code
	 * injecting it must not run with dev.
	 */
	@Profile("!dev")
	@Lazy
	@Bean
	public KeycloakClient marcoProxyKeycloakClient(ClientRegistrationRepository clientRegistrationRepository) {
		return new KeycloakClient(clientRegistrationRepository.findByRegistrationId("marcoProxy"));
	}

	@Lazy
	@Bean
	public OAuth2GrantProvider marcoOAuth2GrantProvider() {
		// The URL field is injected into this configuration before any bean method runs, so it is
		// set here.
		return new RestUserSessionClient(userSessionServiceUrl);
	}

	@Lazy
	@Bean
	public OAuth2AuthenticationManager marcoOAuth2AuthenticationManager() {
		return new OAuth2AuthenticationManager();
	}

	/**
	 * Carries no profile, so these properties load whatever profiles are active.
	 */
	@Configuration
	@PropertySource("classpath:boot-marco.properties")
	public static class Default {
	}

	@Profile("dev")
	@Configuration
	@PropertySource("classpath:boot-marco-dev.properties")
	public static class Developement {
	}

	@Profile("test")
	@Configuration
	@PropertySource("classpath:boot-marco-test.properties")
	public static class Test {
	}

	@Profile("prod")
	@Configuration
	@PropertySource("classpath:boot-marco-prod.properties")
	public static class Production {
	}

}
