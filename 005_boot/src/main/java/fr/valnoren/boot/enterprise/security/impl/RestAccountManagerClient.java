package fr.valnoren.boot.enterprise.security.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.security.Account;
import fr.valnoren.boot.enterprise.security.AccountManager;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.NonNull;

/**
 * Remote AccountManager client; every error the service returns is surfaced as
 * AccountManager.Exception.
 */
public class RestAccountManagerClient implements AccountManager.Client {

    private final RestWebClient<AccountManager.Exception> client;

    public RestAccountManagerClient(URL serviceUrl) {
        this.client = Component.get(RestWebClientFactory.class)
                .create(serviceUrl, RestWebClient.ErrorMapper.from(AccountManager.Exception::new));
    }

    /**
     * branchId and accountRid are rejected when null, while accountPassword is sent without a null
     * check.
     */
    @Override
    public Account authenticate(@NonNull String branchId, @NonNull String accountRid,
            String accountPassword) throws AccountManager.Exception {
        return this.client.post(RestAccountManagerRoutes.AUTHENTICATE, MultiValueMap.of("branchId", branchId,
                "accountRid", accountRid, "accountPassword", accountPassword), Account.class);
    }
}
