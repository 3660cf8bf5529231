/*
 * Route constants for the signature manager REST service: its base path and the verify-signature
 * subpath.
 */
package fr.valnoren.boot.enterprise.signing.impl;

public final class RestSignatureManagerRoutes {

    public static final String BASE = "/service/rest/signature-manager";
    public static final String VERIFY_SIGNATURE = "/verify-signature";

    private RestSignatureManagerRoutes() { }
}
