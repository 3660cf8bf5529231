/*
 * Performs authentication remotely by posting the branch, account id and password to the account
 * manager REST route and reading back an Account.
 */
package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.enterprise.security.AccountManager;
import fr.valnoren.boot.security.Account;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.NonNull;

public class RestAccountManagerClient implements AccountManager.Client {

	private final RestWebClient<AccountManager.Exception> client;

	public RestAccountManagerClient(@NonNull URL serviceUrl, HttpClient.RequestTransformer requestTransformer) {

		// The web client comes from the factory component, with an error mapper built for
		// AccountManager so that failed responses surface as AccountManager.Exception.
		client = Component.get(RestWebClientFactory.class).create(
				serviceUrl, RestError.createMapper(AccountManager.class), requestTransformer);
	}

	@Override
	public Account authenticate(@NonNull Branch branch, @NonNull String accountId, String accountPassword)
			throws AccountManager.Exception {

		// The branch is sent as its enum constant name, such as VALNOREN; the password is not
		// null-checked.
		return client.post(
				RestAccountManagerRoutes.AUTHENTICATE,
				MultiValueMap.of(
						"branch", branch.name(),
						"accountId", accountId,
						"accountPassword", accountPassword),
				Account.class);
	}
}
