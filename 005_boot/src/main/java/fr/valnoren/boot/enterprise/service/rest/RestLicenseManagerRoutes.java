/*
 * Root path of the license manager service and its two endpoints, the usage check and license
 * retrieval.
 */
package fr.valnoren.boot.enterprise.service.rest;

import lombok.experimental.UtilityClass;

@UtilityClass
public class RestLicenseManagerRoutes
{
	public final String BASE = "/service/rest/license-manager";

	public final String IS_USAGE_ALLOWED = "/is-usage-allowed";

	public final String GET_LICENCE = "/get-license";
}
