/*
 * Default factory that builds a SimpleRestWebClient from the service URL, error mapper and request
 * transformer it receives.
 */
package fr.valnoren.boot.web.rest;

import fr.valnoren.boot.web.http.HttpClient;

import java.net.URL;

public class DefaultRestWebClientFactory implements RestWebClientFactory {
    @Override
    public <E extends Exception> RestWebClient<E> create(URL serviceUrl, RestError.Mapper<E> errorMapper, HttpClient.RequestTransformer requestTransformer) {
        return new SimpleRestWebClient<>(serviceUrl, errorMapper, requestTransformer);
    }
}
