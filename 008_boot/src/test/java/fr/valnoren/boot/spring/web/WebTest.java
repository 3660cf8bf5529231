/*
 * Unit tests, with no running server, for the servlet web wrapper, the request router's mapping,
 * the WebClient cookie filter and filter combining, the HTTP connector's default configurers and
 * proxy setup, and multipart conversion of a bean. Each test builds its objects directly from
 * Spring mock servlet types or a fresh reactor-netty HttpClient. The connector test changes a
 * static log level and leaves it at WARN for any later code in the same JVM.
 */
package fr.valnoren.boot.spring.web;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;

import fr.valnoren.boot.net.Proxy;
import fr.valnoren.boot.net.SimpleProxy;
import fr.valnoren.boot.spring.web.http.HttpClientConnector;
import fr.valnoren.boot.spring.web.http.HttpCookieWebClientFilter;
import fr.valnoren.boot.spring.web.http.configurer.ExchangeLogConfigurer;
import fr.valnoren.boot.spring.web.http.configurer.ProxyConfigurer;

import jakarta.servlet.http.Cookie;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.reactive.function.client.ClientRequest;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;

/**
 * S7: servlet web context and request router; the WebClient filters, connector and bodies of S6.
 */
class WebTest {

    /**
     * The test expects getRequestMapping to return this annotation's value, /x.
     */
    @RequestMapping("/x")
    static class Router implements RequestRouter {
    }

    /**
     * Bean with one getter returning a multipart file; the multipart data is looked up by the
     * property name file, not by the part's own name field.
     */
    public static class Upload {
        public MultipartFile getFile() {
            return new MockMultipartFile("field", "a.txt", "text/plain", "hi".getBytes());
        }
    }

    @Test
    void webContextWrapsTheServletRequest() {
        final var request = new MockHttpServletRequest("GET", "/ctx/a");
        request.setContextPath("/ctx");
        final var webContext = new JakartaWebContext(request, new MockHttpServletResponse());
        assertThat(webContext.getRootUrl()).hasToString("http://localhost/ctx");
        // getSession(false) must not create a session, so it is null until the next line asks for
        // one with true.
        assertThat(webContext.getSession(false)).isNull();
        webContext.getSession(true).setAttribute("k", "v");
        assertThat(request.getSession().getAttribute("k")).isEqualTo("v");
        assertThat(new Router().getRequestMapping()).isEqualTo("/x");
    }

    @Test
    void cookieFilterAddsCookiesAndCombineDropsNulls() {
        final var sent = new AtomicReference<ClientRequest>();
        new HttpCookieWebClientFilter(new Cookie("s", "1"))
                .filter(ClientRequest.create(HttpMethod.GET, URI.create("http://localhost/")).build(), r -> {
                    sent.set(r);
                    return Mono.empty();
                }).block();
        // The cookie given to the filter's constructor must appear in the request handed to the
        // next function, captured through the AtomicReference because that function returns an
        // empty Mono.
        assertThat(sent.get().cookies().getFirst("s")).isEqualTo("1");
        // Combining two null filters yields null rather than a pass-through filter.
        assertThat(ExchangeFilterFunctions.combine(null, null)).isNull();
    }

    @Test
    void connectorLogsExchangesBelowWarnAndConfiguresProxies() {
        // At DEBUG, below WARN, the defaults include exchange logging; at WARN only the proxy
        // configurer remains.
        HttpClientConnector.setLogLevel(Level.DEBUG);
        assertThat(HttpClientConnector.getDefaultConfigurers()).hasAtLeastOneElementOfType(ExchangeLogConfigurer.class);
        HttpClientConnector.setLogLevel(Level.WARN);
        assertThat(HttpClientConnector.getDefaultConfigurers()).singleElement().isInstanceOf(ProxyConfigurer.class);

        final var client = HttpClient.create();
        // A direct proxy leaves the same HttpClient instance; an HTTP proxy on localhost port 3128
        // yields a client whose configuration has a proxy.
        assertThat(new ProxyConfigurer(SimpleProxy.DIRECT).configure(client)).isSameAs(client);
        assertThat(new ProxyConfigurer(new SimpleProxy(Proxy.Type.HTTP, "localhost", (short) 3128, null, null))
                .configure(client).configuration().hasProxy()).isTrue();
    }

    @Test
    void multipartFilePartCarriesTheClientFileName() {
        final var part = BodyConverters.toMultipartData(new Upload()).getFirst("file");
        assertThat(part.getHeaders().getContentDisposition().getFilename()).isEqualTo("a.txt");
    }
}
