/*
 * Route constants for the account manager REST service: its base path and the authenticate
 * subpath.
 */
package fr.valnoren.boot.enterprise.security.impl;

public final class RestAccountManagerRoutes {

    public static final String BASE = "/service/rest/account-manager";
    public static final String AUTHENTICATE = "/authenticate";

    private RestAccountManagerRoutes() { }
}
