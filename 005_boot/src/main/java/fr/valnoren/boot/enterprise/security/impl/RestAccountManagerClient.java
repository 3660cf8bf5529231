/*
 * Authenticates an account against a remote account manager service by posting the branch id,
 * account rid and password as named parameters to the AUTHENTICATE route and reading back an
 * Account. The REST client is built once in the constructor and reused by every call, with service
 * errors mapped to AccountManager.Exception.
 */
package fr.valnoren.boot.enterprise.security.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.enterprise.security.AccountManager;
import fr.valnoren.boot.security.Account;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.NonNull;

public class RestAccountManagerClient implements AccountManager.Client {

    private final RestWebClient<AccountManager.Exception> client;

    public RestAccountManagerClient(URL serviceUrl) {
        // The factory is looked up through Component while the constructor runs, so the component
        // registry must be ready before this client is created.
        this.client = Component.get(RestWebClientFactory.class)
                .create(serviceUrl, RestWebClient.ErrorMapper.from(AccountManager.Exception::new));
    }

    /**
     * branch and accountRid are rejected when null, while accountPassword is sent without a null
     * check.
     */
    @Override
    public Account authenticate(@NonNull Branch branch, @NonNull String accountRid,
            String accountPassword) throws AccountManager.Exception {
        // Only the branch id is sent, not the Branch object itself.
        return this.client.post(RestAccountManagerRoutes.AUTHENTICATE, MultiValueMap.of("branchId", branch.getId(),
                "accountRid", accountRid, "accountPassword", accountPassword), Account.class);
    }
}
