/*
 * Starts an identity-provider stub and a user-session stub on free ports. It then builds a Spring
 * context from BootMarcoConfiguration under the dev profile and checks the beans it yields. The
 * user-session stub needs the token and users endpoints of the identity provider. So the identity
 * provider starts first, and its URL is written into the shared settings before the second stub
 * reads them. Both stubs are closed by try-with-resources once the context run ends.
 */
package fr.valnoren.boot.bean;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.security.AuthenticationManager;
import fr.valnoren.boot.security.auth.oauth2.OAuth2AuthenticationManager;
import fr.valnoren.boot.security.auth.oauth2.OAuth2GrantProvider;
import fr.valnoren.boot.security.auth.oidc.OidcClient;
import fr.valnoren.boot.stubs.IdentityProviderStub;
import fr.valnoren.boot.stubs.Stubs;
import fr.valnoren.boot.stubs.UserSessionStub;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.core.AuthorizationGrantType;

class BootMarcoConfigurationTest {

	@Test
	void devProfileSettingsAndAUserGrantFromTheUserSessionService() throws Exception {
		var settings = Stubs.settings();
		// Port 0 lets the stub pick a free port, and its actual address comes back from getUrl.
		try (var idp = new IdentityProviderStub(settings).start(0)) {
			var realm = idp.getUrl() + "/auth/realms/valnoren/protocol/openid-connect";
			settings.setProperty("stubs.userSession.tokenUri", realm + "/token");
			settings.setProperty("stubs.userSession.usersUri", idp.getUrl() + "/auth/admin/realms/valnoren/users");
			try (var userSession = new UserSessionStub(settings).start(0)) {
				// A client-credentials registration against the stub's token endpoint is supplied
				// as a bean. The user-session service URL property points at the stub's base path.
				new ApplicationContextRunner()
						.withInitializer(c -> c.getEnvironment().setActiveProfiles("dev"))
						.withUserConfiguration(BootMarcoConfiguration.class)
						.withBean(ClientRegistrationRepository.class, () -> new InMemoryClientRegistrationRepository(
								ClientRegistration.withRegistrationId("marco").clientId("marco").clientSecret("marco-secret")
										.authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
										.tokenUri(realm + "/token").build()))
						.withPropertyValues("boot.marco.service.userSession.url=" + userSession.getUrl() + UserSessionStub.BASE)
						.run(context -> {
							// The expected IdP URL is a fixed value of the dev profile, not the
							// started stub's address.
							assertThat(context.getBean(BootMarcoConfiguration.class).getIdpUrl()).hasToString(
									"http://localhost:8180/auth/realms/valnoren/protocol/openid-connect");
							assertThat(context.getBean(AuthenticationManager.class)).isInstanceOf(OAuth2AuthenticationManager.class);

							// The grant is fetched through the marcoOidcClient bean. The principal
							// can be a lambda because getName is the only abstract method of
							// Principal.
							var grant = context.getBean(OAuth2GrantProvider.class)
									.getGrant(context.getBean("marcoOidcClient", OidcClient.class), () -> "jo@valnoren.test");
							assertThat(grant.getRefreshToken()).isNotNull();
							// The user's grant is renewed by the marco client.
							assertThat(grant.renew().getAccessToken()).isNotEqualTo(grant.getAccessToken());
						});
			}
		}
	}

}
