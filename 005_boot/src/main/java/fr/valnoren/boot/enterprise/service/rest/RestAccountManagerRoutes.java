/*
 * Holds the account manager REST base path and its authentication route; the private constructor
 * blocks instantiation.
 */
package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RestAccountManagerRoutes {

	public static final String BASE = "/service/rest/account-manager";
	public static final String AUTHENTICATE = "/authenticate";
}
