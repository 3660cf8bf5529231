package fr.valnoren.boot.enterprise.licensing.impl;

/**
 * Routes exposed by a licence manager web service.
 */
public final class RestLicenceManagerRoutes {

	/** The base route. */
	public static final String BASE = "/service/rest/licence-manager";

	/**
	 * Route for LicenceManager.Client.isUsageAllowed operation.
	 */
	public static final String IS_USAGE_ALLOWED = "/is-usage-allowed";

	/**
	 * Instantiates a new REST licence manager routes.
	 */
	private RestLicenceManagerRoutes() {
		// This class only holds route constants. The private constructor keeps it from being
		// instantiated.
		super();
	}

}
