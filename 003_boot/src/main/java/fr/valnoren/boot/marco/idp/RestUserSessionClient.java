package fr.valnoren.boot.marco.idp;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Exception;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Grant;
import fr.valnoren.boot.security.auth.oauth2.OAuth2GrantProvider;
import fr.valnoren.boot.security.auth.oidc.OidcClient;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpAuthorization;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;

import java.io.IOException;
import java.net.URL;
import java.security.Principal;

import lombok.Getter;
import lombok.NonNull;

/**
 * A REST client of the user-session service, which holds the grants of the users' sessions.
 */
public class RestUserSessionClient implements OAuth2GrantProvider {

	/**
	 * The route giving the grant of a principal.
	 */
	public static final String GET_GRANT = "/get-grant";

	/**
	 * The client used to send HTTP requests.
	 */
	private final HttpClient httpClient = Component.<HttpClientFactory>get(HttpClientFactory.class).create();

	/**
	 * The URL of the user-session service.
	 */
	@Getter
	private final URL serviceUrl;

	public RestUserSessionClient(@NonNull URL serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OAuth2Grant getGrant(@NonNull OidcClient oidcClient, @NonNull Principal principal) throws OAuth2Exception {
		try {
			// The client authenticates with its own grant; the principal's grant it receives is
			// renewed by the same client.
			return httpClient.get(serviceUrl + GET_GRANT,
					MultiValueMap.of("principal", principal.getName()),
					MultiValueMap.of("Authorization", HttpAuthorization.bearer(oidcClient.authenticate()).format()),
					HttpClient.ContentReader.forJson(OAuth2Grant.Mapping.class))
				.toGrant(oidcClient);
		}
		catch (IOException ex) {
			throw new OAuth2Exception("Unable to get the grant of " + principal.getName() + ".", ex);
		}
	}

}
