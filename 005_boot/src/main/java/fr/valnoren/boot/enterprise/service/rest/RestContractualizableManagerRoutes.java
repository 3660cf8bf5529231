/*
 * Holds only the contractualizable manager REST base path; the private constructor blocks
 * instantiation.
 */
package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RestContractualizableManagerRoutes {

	public static final String BASE = "/service/rest/contractualizable-manager";
}
