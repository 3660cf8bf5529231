package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Definition of routes for REST access to the signature manager service.
 *
 */
@NoArgsConstructor( access = AccessLevel.PRIVATE )
public final class RestSignatureManagerRoutes
{
    /**
     * Root path of the service; operation paths such as VERIFY_SIGNATURE are declared without it.
     */
    public static final String BASE = "/service/rest/signature-manager";
    public static final String VERIFY_SIGNATURE = "/verify-signature";
}
