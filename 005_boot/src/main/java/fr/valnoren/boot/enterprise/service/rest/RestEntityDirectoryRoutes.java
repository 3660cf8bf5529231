/*
 * Gathers the root paths of the directory REST services; each constant is a full service base
 * rather than an endpoint path, and Lombok's UtilityClass makes them static.
 */
package fr.valnoren.boot.enterprise.service.rest;

import lombok.experimental.UtilityClass;

@UtilityClass
public class RestEntityDirectoryRoutes
{
	public final String SERVICE_BASE = "/service/rest/service-directory";

	public final String LOCATION_BASE = "/service/rest/location-directory";

	public final String ENTERPRISE_BASE = "/service/rest/enterprise-directory";

	public final String CONTRACTUALIZABLE_BASE = "/service/rest/contractualizable-directory";

	public final String UNIT_PRICE_CONTRACT = "/service/rest/unit-price-contract-directory";

	public final String TENDER_BASE = "/service/rest/tender-directory";
}
