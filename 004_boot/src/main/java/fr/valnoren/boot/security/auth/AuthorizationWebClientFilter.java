package fr.valnoren.boot.security.auth;

import org.springframework.http.HttpHeaders;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;
import org.springframework.web.reactive.function.client.ExchangeFunction;

import reactor.core.publisher.Mono;

/**
 * {@linkplain ExchangeFilterFunction Exchange filter function} that sets the {@code Authorization} header of each
 * request.
 */
public interface AuthorizationWebClientFilter extends ExchangeFilterFunction
{
    /**
     * Get the value of the {@code Authorization} header, built for each request.
     *
     * @return the header value, scheme included.
     */
    String getAuthorizationHeaderValue();

    @Override
    default Mono<ClientResponse> filter(final ClientRequest request, final ExchangeFunction next)
    {
        return next.exchange(ClientRequest.from(request)
                .headers(headers -> headers.set(HttpHeaders.AUTHORIZATION, getAuthorizationHeaderValue()))
                .build());
    }
}
