package fr.valnoren.boot.web.http;

/**
 * HTTP client factory.
 */
public interface HttpClientFactory {

    /**
     * Create a new {@link HttpClient} without request transformer.
     *
     * @return The new {@link HttpClient}
     */
    default HttpClient create() {
        // The client receives null, not RequestTransformer.IDENTITY.
        return create(/*requestTransformer=*/ null);
    }

    /**
     * Create a new {@link HttpClient}.
     *
     * @param requestTransformer The {@link HttpClient.Request} modifier
     * @return The new {@link HttpClient}
     */
    HttpClient create(HttpClient.RequestTransformer requestTransformer);
}
