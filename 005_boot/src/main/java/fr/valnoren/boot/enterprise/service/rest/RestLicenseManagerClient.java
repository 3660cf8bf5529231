/*
 * Queries a remote license manager over REST, with errors mapped to LicenseManager exceptions.
 * Both lookups POST the same parameters built by createQueryParameterMap and differ only in
 * endpoint and result type.
 */
package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.enterprise.licensing.License;
import fr.valnoren.boot.enterprise.licensing.LicenseManager;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.NonNull;

public class RestLicenseManagerClient implements LicenseManager.Client
{
	private final RestWebClient<LicenseManager.Exception> client;

	/**
	 * The REST client is obtained from the registered RestWebClientFactory at construction time,
	 * so the component registry must be available by then.
	 */
	public RestLicenseManagerClient(@NonNull URL serviceUrl, HttpClient.RequestTransformer requestTransformer)
	{
		client = Component.get(RestWebClientFactory.class).create(serviceUrl, RestError.createMapper(LicenseManager.class), requestTransformer);
	}

	@Override
	public boolean isUsageAllowed(@NonNull Branch branch, @NonNull Application application, @NonNull String accountId, String featureId) throws LicenseManager.Exception
	{
		return client.post("/is-usage-allowed", createQueryParameterMap(branch, application, accountId, featureId), boolean.class);
	}

	@Override
	public License getLicense(@NonNull Branch branch, @NonNull Application application, @NonNull String accountId, String featureId) throws LicenseManager.Exception
	{
		return client.post("/get-license", createQueryParameterMap(branch, application, accountId, featureId), License.class);
	}

	/**
	 * Adds branch and application by their name() values, then the account id. featureId is added
	 * only when it is non-null. For example, a null featureId sends just branch, application and
	 * accountId, three parameters instead of four.
	 */
	private MultiValueMap<String, String> createQueryParameterMap(Branch branch, Application application, String accountId, String featureId)
	{
		MultiValueMap<String, String> queryParameterMap = new MultiValueLinkedHashMap<>(4);

		queryParameterMap.add("branch", branch.name());
		queryParameterMap.add("application", application.name());
		queryParameterMap.add("accountId", accountId);

		if (featureId != null)
			queryParameterMap.add("featureId", featureId);

		return queryParameterMap;
	}
}
