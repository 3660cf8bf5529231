/*
 * Client for the unit-price contract manager over REST, on the generic data-service client.
 * Results deserialize as SimpleUnitPriceContract, and errors go through a mapper for that manager.
 */
package fr.valnoren.boot.marco.service.rest.client;

import fr.valnoren.boot.enterprise.entity.UnitPriceContract;
import fr.valnoren.boot.enterprise.entity.impl.SimpleUnitPriceContract;
import fr.valnoren.boot.enterprise.legal.UnitPriceContractManager;
import fr.valnoren.boot.service.rest.RestDataServiceClient;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;

import java.net.URL;

public class RestMarcoUnitPriceContractManagerClient
        extends RestDataServiceClient<UnitPriceContract, UnitPriceContractManager.Exception>
        implements UnitPriceContractManager.Client {

    @Override
    protected String getExecuteQueryRoute() {
        // Adds ".rest" to the base client's query-execution route, the same as the
        // contractualizable client.
        return super.getExecuteQueryRoute() + ".rest";
    }

    public RestMarcoUnitPriceContractManagerClient(
            URL serviceUrl,
            HttpClient.RequestTransformer requestTransformer) {
        // The request transformer is passed unchanged to the base client.
        super(SimpleUnitPriceContract.class,
                serviceUrl, RestError.createMapper(UnitPriceContractManager.class),
                requestTransformer);
    }
}
