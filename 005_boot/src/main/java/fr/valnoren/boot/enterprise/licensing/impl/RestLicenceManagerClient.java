package fr.valnoren.boot.enterprise.licensing.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.licensing.LicenceManager;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

/**
 * REST client for a licence manager web service.
 */
public class RestLicenceManagerClient implements LicenceManager.Client {

	/** The underlying REST web client. */
	private final RestWebClient<LicenceManager.Exception> client;

	/**
	 * Instantiates a new REST licence manager client.
	 *
	 * @param serviceUrl
	 *            The URL of the web service to connect with.
	 */
	public RestLicenceManagerClient(URL serviceUrl) {
		// Every error response from the service becomes a LicenceManager.Exception built from the
		// service's message. No status code gets its own subtype here.
		this.client = Component.get(RestWebClientFactory.class).create(serviceUrl, RestWebClient.ErrorMapper.from(LicenceManager.Exception::new));
	}

	@Override
	public boolean isUsageAllowed(String branchId, String accountRid, String productRid) throws LicenceManager.Exception {
		// The three identifiers are sent as request parameters of a single POST. The reply is read
		// as a primitive boolean.
		return this.client.post(
		        RestLicenceManagerRoutes.IS_USAGE_ALLOWED, MultiValueMap.of("branchId", branchId, "accountRid", accountRid, "productRid", productRid),
		        Boolean.TYPE);
	}

}
