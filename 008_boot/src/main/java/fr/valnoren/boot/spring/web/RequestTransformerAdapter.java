/*
 * Wraps a Spring WebClient exchange filter so it can be held where an HttpClient request
 * transformer is expected.
 */
package fr.valnoren.boot.spring.web;

import fr.valnoren.boot.web.http.HttpClient;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

@RequiredArgsConstructor
public class RequestTransformerAdapter implements HttpClient.RequestTransformer {

    /**
     * The generated constructor sets this field and, because of NonNull, rejects null.
     */
    @Getter
    @NonNull
    private final ExchangeFilterFunction delegate;

    @Override
    public void transform(final HttpClient.Request request) {
        throw new UnsupportedOperationException();
    }
}
