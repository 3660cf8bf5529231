/*
 * Creates RestWebClient instances for a service URL, with an error mapper that fixes the client's
 * exception type and an optional request transformer.
 */
package fr.valnoren.boot.web.rest;

import fr.valnoren.boot.util.ObjectFactory;
import fr.valnoren.boot.web.http.HttpClient;

import java.net.URL;

public interface RestWebClientFactory extends ObjectFactory<RestWebClient<? extends Exception>> {
    /**
     * Shorthand without a request transformer; RemoteInvoker obtains its delegate through this
     * form.
     */
    default <E extends Exception> RestWebClient<E> create(URL serviceUrl, RestError.Mapper<E> errorMapper) {
        return create(serviceUrl, errorMapper, null);
    }

    <E extends Exception> RestWebClient<E> create(URL serviceUrl, RestError.Mapper<E> errorMapper, HttpClient.RequestTransformer requestTransformer);
}
