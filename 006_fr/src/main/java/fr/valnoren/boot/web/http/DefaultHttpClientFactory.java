package fr.valnoren.boot.web.http;

/**
 * Default implementation of the {@link HttpClientFactory}.
 */
public class DefaultHttpClientFactory implements HttpClientFactory {

    /**
     * Create a new {@link HttpClient}.
     *
     * @param requestTransformer The {@link HttpClient.Request} modifier
     * @return The new {@link HttpClient}
     */
    @Override
    public HttpClient create(final HttpClient.RequestTransformer requestTransformer) {
        // The transformer is stored as given, including null from HttpClientFactory.create().
        return new SimpleHttpClient(requestTransformer);
    }
}
