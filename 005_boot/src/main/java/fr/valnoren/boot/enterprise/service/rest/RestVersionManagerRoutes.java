package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Definition of routes for REST access to the version manager service.
 *
 */
@NoArgsConstructor( access = AccessLevel.PRIVATE )
public final class RestVersionManagerRoutes
{
    public static final String BASE = "/service/rest/version-manager";
    /**
     * Queried with GET, with the branch and application names as parameters.
     */
    public static final String GET_LAST_VERSION = "/get-last-version";
}
