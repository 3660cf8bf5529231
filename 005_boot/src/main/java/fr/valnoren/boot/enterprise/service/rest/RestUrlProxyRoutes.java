package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Definition of routes for REST access to the URL proxy service.
 *
 */
@NoArgsConstructor( access = AccessLevel.PRIVATE )
public final class RestUrlProxyRoutes
{
    public static final String BASE = "/service/rest/url-proxy";
    /**
     * Posted with url and expirationDelay; the reply is a path joined to the service root.
     */
    public static final String PROXIFY = "/proxify";
    public static final String ACCESS = "/access";
}
