/*
 * Client for the contractualizable manager over REST, built on the generic data-service client.
 * Results deserialize as SimpleContractualizable, and error responses go through a mapper built
 * for the manager interface.
 */
package fr.valnoren.boot.marco.service.rest.client;

import fr.valnoren.boot.enterprise.entity.Contractualizable;
import fr.valnoren.boot.enterprise.entity.impl.SimpleContractualizable;
import fr.valnoren.boot.enterprise.legal.ContractualizableManager;
import fr.valnoren.boot.service.rest.RestDataServiceClient;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;

import java.net.URL;

public class RestMarcoContractualizableManagerClient
        extends RestDataServiceClient<Contractualizable, ContractualizableManager.Exception>
        implements ContractualizableManager.Client {
    @Override
    protected String getExecuteQueryRoute() {
        // Adds ".rest" to whatever route the base client builds for query execution.
        return super.getExecuteQueryRoute() + ".rest";
    }

    public RestMarcoContractualizableManagerClient(
            URL serviceUrl,
            HttpClient.RequestTransformer requestTransformer) {
        // The mapper is created from ContractualizableManager, matching the exception type
        // parameter given to the base class.
        super(SimpleContractualizable.class,
                serviceUrl, RestError.createMapper(ContractualizableManager.class),
                requestTransformer);
    }
}
