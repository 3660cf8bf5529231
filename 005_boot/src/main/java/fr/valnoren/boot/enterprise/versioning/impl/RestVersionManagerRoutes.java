/*
 * Route constants for the version manager REST service: its base path and the get-last-version
 * subpath.
 */
package fr.valnoren.boot.enterprise.versioning.impl;

public final class RestVersionManagerRoutes {

    public static final String BASE = "/service/rest/version-manager";
    public static final String GET_LAST_VERSION = "/get-last-version";

    private RestVersionManagerRoutes() { }
}
