package fr.valnoren.boot.enterprise.service.rest;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.web.UrlProxy;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

import lombok.NonNull;

/**
 * An implementation of the {@link fr.valnoren.boot.enterprise.web.UrlProxy.Client} interface using an internal
 * client to access a REST based proxy web service.
 *
 */
public class RestUrlProxyClient
        implements UrlProxy.Client
{
    // -----------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------
    private final RestWebClient<UrlProxy.Exception> client;

    // -----------------------------------------------------------------------------
    // Implementation
    // -----------------------------------------------------------------------

    /**
     * Builds a new REST based proxy client.
     *
     * @param serviceUrl         the URL of the proxy service
     * @param requestTransformer an eventual request header updater
     */
    public RestUrlProxyClient(
        @NonNull URL serviceUrl,
        HttpClient.RequestTransformer requestTransformer )
    {
        // The web client is built by the registered factory, and errors are mapped through the
        // UrlProxy error mapper.
        this.client = Component.get( RestWebClientFactory.class ).create(
                serviceUrl, RestError.createMapper( UrlProxy.class ), requestTransformer );
    }

    @Override
    public String proxify(
            @NonNull String url, long expirationDelay )
            throws UrlProxy.Exception
    {
        // The reply is appended to Urls.getRoot of the service URL, so the service must return a
        // path rather than a full URL. The delay is sent as a decimal string.
        return Urls.getRoot( this.client.getServiceUrl().toString() )
                       + this.client.post( RestUrlProxyRoutes.PROXIFY,
                                           MultiValueMap.of( "url", url,
                                                             "expirationDelay",
                                                             Long.toString( expirationDelay ) ),
                                           String.class );
    }
}
