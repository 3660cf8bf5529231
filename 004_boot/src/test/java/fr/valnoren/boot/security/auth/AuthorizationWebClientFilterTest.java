/*
 * Sends one request through a WebClient whose exchange function records the Authorization header
 * instead of reaching a network. It then checks the value each AuthorizationWebClientFilter puts
 * there.
 */
package fr.valnoren.boot.security.auth;

import fr.valnoren.boot.security.auth.custom.CustomAuthWebClientFilter;
import fr.valnoren.boot.security.auth.oauth2.OAuth2Grant;
import fr.valnoren.boot.security.auth.oauth2.OAuth2WebClientFilter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

import static org.assertj.core.api.Assertions.assertThat;

class AuthorizationWebClientFilterTest
{
    /**
     * The Authorization header of a request sent through a WebClient with the filter.
     */
    private static List<String> send(final AuthorizationWebClientFilter filter)
    {
        // The exchange function records the header left by the filter and returns an empty 200, so
        // no request leaves the process.
        final var headers = new ArrayList<String>();
        final var webClient = WebClient.builder()
                .exchangeFunction(request -> {
                    headers.add(request.headers().getFirst(HttpHeaders.AUTHORIZATION));
                    return Mono.just(ClientResponse.create(HttpStatus.OK).build());
                })
                .filter(filter)
                .build();
        // The request already carries a Basic header. The filter sets the header rather than
        // adding to it, so only the filter's value reaches the exchange.
        webClient.get().uri("http://service.test/x").header(HttpHeaders.AUTHORIZATION, "Basic old").retrieve().toBodilessEntity().block();
        return headers;
    }

    @Test
    void customFilterSendsTheBase64PrincipalName()
    {
        // A single value with the Custom scheme shows that the caller's Basic header was replaced.
        assertThat(send(new CustomAuthWebClientFilter(() -> "jo"))).containsExactly("Custom am8=");
    }

    @Test
    void oauth2FilterSendsTheGrantAsBearer()
    {
        // The renewer lambda hands back the grant it receives, so even a renewal keeps access
        // token t1. The expiry is set a minute ahead.
        final var grant = new OAuth2Grant(expired -> expired, "r1", "t1", Instant.now().plusSeconds(60));

        assertThat(send(new OAuth2WebClientFilter(grant))).containsExactly("Bearer t1");
    }
}
