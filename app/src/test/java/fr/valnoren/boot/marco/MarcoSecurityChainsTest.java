/*
 * Starts the program three times on a random port, once with no security settings, once with the
 * client chain enabled and once with the service chain, all against one IdentityProviderStub
 * server. That server is started when the class loads and closed after every nested class has run.
 * DynamicPropertySource points the OAuth2 provider and resource-server settings at its realm.
 * Requests go through a real HttpClient with a cookie manager, so the session cookie carries
 * across the redirects of a login. Each test reads the Probe page to learn who is signed in.
 */
package fr.valnoren.boot.marco;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.valnoren.boot.app.BootApplication;
import fr.valnoren.boot.stubs.IdentityProviderStub;
import fr.valnoren.boot.stubs.Stubs;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.Principal;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The program with each of the Marco security chains in turn (K2), against the identity-provider stand-in.
 */
class MarcoSecurityChainsTest {

	/**
	 * Static, so its URL exists before the property source is evaluated and is shared by the three
	 * contexts.
	 */
	static final IdentityProviderStub IDP = start();

	static final String PAGE = "/service/rest/whoami";

	/**
	 * Its cookie manager keeps the session between steps of one test; each test instance builds a
	 * new client.
	 */
	final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/**
	 * Set by the nested instance's port setter before a test calls get.
	 */
	int port;

	static IdentityProviderStub start() {
		try {
			// A field initializer cannot throw a checked exception, so an IOException is wrapped.
			return (IdentityProviderStub) new IdentityProviderStub(Stubs.settings()).start(0);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@AfterAll
	static void stop() {
		IDP.close();
	}

	@DynamicPropertySource
	static void idpSettings(DynamicPropertyRegistry registry) {
		// Every provider endpoint below hangs off this realm base.
		var realm = IDP.getUrl() + "/auth/realms/valnoren/protocol/openid-connect";
		registry.add("boot.marco.idp.url", () -> realm);
		for (var endpoint : Map.of("authorization-uri", "/auth", "token-uri", "/token", "user-info-uri", "/userinfo",
				"jwk-set-uri", "/certs").entrySet()) {
			// Example: token-uri becomes the realm base plus "/token", the same URL clientToken
			// posts to.
			registry.add("spring.security.oauth2.client.provider.marco." + endpoint.getKey(), () -> realm + endpoint.getValue());
		}
		registry.add("spring.security.oauth2.resourceserver.jwt.jwk-set-uri", () -> realm + "/certs");
	}

	/**
	 * A page that tells who is signed in.
	 */
	@RestController
	static class Probe {

		@GetMapping(PAGE)
		String whoami(Principal principal) {
			// With no sign-in there is no principal, so "nobody" shows an open chain.
			return principal != null ? principal.getName() : "nobody";
		}
	}

	HttpResponse<String> get(String url, String authorization) throws Exception {
		// A path starting with "/" goes to the program on localhost; a full URL, such as the
		// provider's, is used as given.
		var request = HttpRequest.newBuilder(URI.create(url.startsWith("/") ? "http://localhost:" + port + url : url));
		if (authorization != null) {
			request.header("Authorization", authorization);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Fails the test unless the answer is a 302 carrying a Location header.
	 */
	String location(HttpResponse<?> response) {
		assertThat(response.statusCode()).isEqualTo(302);
		return response.headers().firstValue("Location").orElseThrow();
	}

	/**
	 * An access token of the marco client, from the stand-in's token endpoint.
	 */
	String clientToken() throws Exception {
		// A client_credentials grant for the marco client; the JSON answer's access_token field is
		// returned.
		var response = http.send(HttpRequest.newBuilder(URI.create(IDP.getUrl() + "/auth/realms/valnoren/protocol/openid-connect/token"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials&client_id=marco&client_secret=marco-secret"))
				.build(), HttpResponse.BodyHandlers.ofString());
		return new ObjectMapper().readTree(response.body()).get("access_token").asText();
	}

	/**
	 * A program run whose random port the requests go to.
	 */
	abstract class OnTheServerPort {

		/**
		 * Spring calls this setter on the nested test instance, which writes the port into the
		 * enclosing instance that get uses.
		 */
		@LocalServerPort
		void setPort(int port) {
			MarcoSecurityChainsTest.this.port = port;
		}
	}

	@Nested
	@SpringBootTest(classes = BootApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
	@Import(Probe.class)
	class WithoutSettings extends OnTheServerPort {

		@Test
		void everythingIsOpen() throws Exception {
			// No login is asked, so the page answers "nobody".
			assertThat(get(PAGE, null).body()).isEqualTo("nobody");
		}
	}

	@Nested
	@SpringBootTest(classes = BootApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
			properties = "boot.marco.idp.client.enabled=true")
	@Import(Probe.class)
	class WithTheClientChain extends OnTheServerPort {

		@Test
		void aProtectedPageGoesThroughTheLoginOfTheIdentityProvider() throws Exception {
			// Two hops: the page redirects to the program's login start, which redirects to the
			// provider's authorize URL.
			var authorize = location(get(location(get(PAGE, null)), null));
			assertThat(authorize).startsWith(IDP.getUrl()).contains("client_id=marco");
			assertThat(get(authorize, null).body()).contains("name=\"username\"");

			var signIn = http.send(HttpRequest.newBuilder(URI.create(authorize))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(URI.create(authorize).getRawQuery() + "&username=jo%40valnoren.test"))
					.build(), HttpResponse.BodyHandlers.ofString());
			// Follows the provider's redirect to the program's callback, then the program's
			// redirect back to the page.
			var page = get(location(get(location(signIn), null)), null);
			assertThat(page.statusCode()).isEqualTo(200);
			assertThat(page.body()).isEqualTo("jo@valnoren.test");

			// A POST without the CSRF token that the program's forms carry is refused, and the session stays.
			var logout = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/logout"))
					.header("Content-Type", "application/x-www-form-urlencoded");
			assertThat(http.send(logout.POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding())
					.statusCode()).isEqualTo(403);
			assertThat(get(PAGE, null).body()).isEqualTo("jo@valnoren.test");
			// The token is read from the hidden _csrf input of a form page of the same session.
			var token = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"").matcher(get("/vehicles/create", null).body()).results()
					.findFirst().orElseThrow().group(1);
			http.send(logout.POST(HttpRequest.BodyPublishers.ofString("_csrf=" + token)).build(), HttpResponse.BodyHandlers.discarding());
			// Once signed out, the page again redirects to the start of the marco login.
			assertThat(location(get(PAGE, null))).endsWith("/oauth2/authorization/marco");
		}
	}

	@Nested
	@SpringBootTest(classes = BootApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
			properties = "boot.marco.idp.service.enabled=true")
	@Import(Probe.class)
	class WithTheServiceChain extends OnTheServerPort {

		@Test
		void aServiceAnswersABearerTokenOfTheIdentityProvider() throws Exception {
			// The root stays open while the probe page needs a bearer token.
			assertThat(get("/", null).statusCode()).isEqualTo(200);
			assertThat(get(PAGE, null).statusCode()).isEqualTo(401);
			// A token from the provider's token endpoint is accepted; its principal name is
			// "service-account-marco".
			var response = get(PAGE, "Bearer " + clientToken());
			assertThat(response.statusCode()).isEqualTo(200);
			assertThat(response.body()).isEqualTo("service-account-marco");
		}

		@Test
		void aTokenWithAnotherSignatureIsRefused() throws Exception {
			var token = clientToken();
			var signature = token.substring(token.lastIndexOf('.') + 1);
			// Header and payload are kept and only the signature is reversed, so it no longer
			// matches the provider's keys.
			var forged = token.substring(0, token.lastIndexOf('.') + 1) + new StringBuilder(signature).reverse();
			assertThat(get(PAGE, "Bearer " + forged).statusCode()).isEqualTo(401);
		}
	}
}
