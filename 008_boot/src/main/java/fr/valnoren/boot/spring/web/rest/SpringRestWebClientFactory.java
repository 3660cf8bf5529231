/*
 * Creates a new ReactiveRestWebClient on each call, passing the service URL, error mapper and
 * optional request transformer unchanged; each client builds its own WebClient.
 */
package fr.valnoren.boot.spring.web.rest;

import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.net.URL;

public class SpringRestWebClientFactory implements RestWebClientFactory {

    @Override
    public <E extends Exception> RestWebClient<E> create(final URL serviceUrl, final RestError.Mapper<E> errorMapper, final HttpClient.RequestTransformer requestTransformer) {
        return new ReactiveRestWebClient<>(serviceUrl, errorMapper, requestTransformer);
    }
}
