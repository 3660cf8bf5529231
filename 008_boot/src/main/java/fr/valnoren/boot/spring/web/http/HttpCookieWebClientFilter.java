package fr.valnoren.boot.spring.web.http;

import jakarta.servlet.http.Cookie;

import java.util.List;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;
import org.springframework.web.reactive.function.client.ExchangeFunction;

import reactor.core.publisher.Mono;

/**
 * A WebClient filter that takes the cookie values from the given supplier
 * and adds them to the outgoing request
 */
@RequiredArgsConstructor
public class HttpCookieWebClientFilter implements ExchangeFilterFunction {

	@NonNull
	private final Supplier<Iterable<Cookie>> cookiesSupplier;

	/**
	 * Create the filter from the cookies
	 *
	 * @param cookies the cookies to add
	 */
	public HttpCookieWebClientFilter(@NonNull Cookie... cookies) {
		// List.of runs on every request, so a null cookie fails when the filter runs, not at
		// construction.
		this(() -> List.of(cookies));
	}

	@Override
	public Mono<ClientResponse> filter(ClientRequest request, ExchangeFunction next) {
		// Copy the original request and add the cookies that we want to forward
		ClientRequest.Builder requestBuilder = ClientRequest.from(request);
		// The supplier is called once per request, so the forwarded cookies may change between
		// requests. A name already on the request gets this value added, not replaced.
		for (Cookie cookie : cookiesSupplier.get()) {
			requestBuilder.cookie(cookie.getName(), cookie.getValue());
		}
		// Send the request with the added cookies
		return next.exchange(requestBuilder.build());
	}
}
