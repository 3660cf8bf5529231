/*
 * Runs the framework's HTTP and REST clients against a JDK HttpServer started once on a free
 * localhost port and stopped after all tests. Its contexts echo the raw query and Authorization
 * header as JSON, stall for a second, return a JSON error body with status 404, a plain-text 500,
 * or an invocation id. The tests cover the low-level HttpClient, the RestWebClient that maps error
 * bodies onto the Vault exception types, and the asynchronous RemoteInvoker that sends the
 * invocation id back. The static server and url fields are shared by every test, and url is only
 * valid after start has run.
 */
package fr.valnoren.boot.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.cdi.ComponentManagerHolder;
import fr.valnoren.boot.cdi.ConfigurableComponentManager;
import fr.valnoren.boot.configuration.InMemoryParameterContext;
import fr.valnoren.boot.configuration.ParameterContext;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpAuthorization;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;
import fr.valnoren.boot.web.rest.RestAsyncOperation;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebClientTest {

    /**
     * Exception hierarchy handed to RestError.createMapper: the tests expect a body naming
     * MissingException to become that subclass, and a body that cannot be read as an error to
     * become the base Exception.
     */
    public interface Vault {
        class Exception extends java.lang.Exception {
            public Exception(String message) {
                super(message);
            }
        }

        /**
         * The fixed message matches the message and properties sent by the /missing context.
         */
        class MissingException extends Exception {
            public MissingException() {
                super("#1 Missing.");
            }
        }
    }

    static HttpServer server;

    static String url;

    /**
     * The declared length is the UTF-8 byte count rather than the character count, because
     * sendResponseHeaders takes bytes; close ends the exchange so the client sees the full body.
     */
    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The raw query is echoed so tests see the encoding exactly as sent, and a missing header
        // is formatted as the text null.
        server.createContext("/echo", exchange -> reply(exchange, 200, String.format("{\"query\":\"%s\",\"authorization\":\"%s\"}",
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authorization"))));
        server.createContext("/slow", exchange -> {
            try {
                // One second is ten times the 100 ms read timeout set by the timeout test, so that
                // request always gives up first.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            reply(exchange, 200, "{}");
        });
        server.createContext("/missing", exchange -> reply(exchange, 404,
                "{\"source\":\"vault\",\"statusCode\":404,\"message\":\"#1 Missing.\",\"properties\":{\"@type\":\"MissingException\",\"message\":\"#1 Missing.\"}}"));
        server.createContext("/plain", exchange -> reply(exchange, 500, "#2 Plain failure."));
        server.createContext("/start", exchange -> reply(exchange, 200, "{\"invocationId\":\"i1\"}"));
        server.start();
        // The port is read after binding because port 0 was requested.
        url = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void httpClientSendsQueryAndAuthorizationAndReportsErrorStatus() throws Exception {
        HttpClient client = Component.get(HttpClientFactory.class)
                .create(HttpClient.RequestTransformer.forAuthorization(HttpAuthorization.basic("u:p", true)));

        // A single pair q=1 becomes the query string q=1.
        Map<?, ?> echo = client.get(url + "/echo", MultiValueMap.of("q", "1"), HttpClient.ContentReader.forJson(Map.class));

        assertThat(echo.get("query")).isEqualTo("q=1");
        assertThat(echo.get("authorization")).isEqualTo("Basic dTpw");
        // A null parameter map sends no query; the 404 becomes a ResponseException built from
        // status and reason phrase, with the JSON body not used in the message.
        assertThatThrownBy(() -> client.get(url + "/missing", null, HttpClient.ContentReader.forText(StandardCharsets.UTF_8)))
                .isInstanceOf(HttpClient.ResponseException.class)
                .hasMessage("[HTTP 404] Not Found");
    }

    @Test
    void httpClientReadTimeoutApplies() {
        HttpClient client = Component.get(HttpClientFactory.class).create();
        // With the server sleeping 1000 ms, the 100 ms timeout ends the read, which is reported as
        // InternalException rather than as an HTTP status error.
        client.setReadTimeout(100);

        assertThatThrownBy(() -> client.get(url + "/slow", null, HttpClient.ContentReader.forJson(Map.class)))
                .isInstanceOf(HttpClient.InternalException.class);
    }

    @Test
    void restClientMapsErrorsToServiceExceptions() throws Exception {
        RestWebClient<Vault.Exception> client = Component.get(RestWebClientFactory.class).create(new URL(url), RestError.createMapper(Vault.class));

        // Key and value are form-encoded: the space becomes + and the ampersand becomes %26, so
        // the value's & does not split the pair.
        assertThat(client.get("/echo", MultiValueMap.of("a b", "x&y"), Map.class)).containsEntry("query", "a+b=x%26y");
        // The @type in the body's properties selects MissingException among Vault's nested types.
        assertThatThrownBy(() -> client.get("/missing", null, Map.class)).isInstanceOf(Vault.MissingException.class);
        // The plain-text 500 body cannot be mapped to a subtype, so the base Vault.Exception is
        // thrown with a message from which parseCode reads the leading #2.
        assertThatThrownBy(() -> client.get("/plain", null, Map.class))
                .isExactlyInstanceOf(Vault.Exception.class)
                .satisfies(ex -> assertThat(RestError.parseCode(ex.getMessage())).isEqualTo("#2"));
    }

    @Test
    void remoteInvokerResendsInvocation() throws Exception {
        // Makes sure a component named sessionParameterContext exists before invocations are
        // created; the check avoids registering it twice when the shared component manager already
        // holds it.
        if (!Component.exists("sessionParameterContext"))
            ((ConfigurableComponentManager) ComponentManagerHolder.getValue()).registerComponent(new Component<>(ParameterContext.class,
                    "sessionParameterContext", Component.Scope.SINGLETON, InMemoryParameterContext::new, false, false));
        var invocationManager = new RestAsyncOperation.InvocationManager();
        // Building a Result from a new Invocation registers it with the manager and exposes its
        // id.
        String id = new RestAsyncOperation.Result(new RestAsyncOperation.Invocation(invocationManager)).getInvocationId();
        // withInvocation looks the id up and returns what the callback returns, here the outcome
        // of unregister.
        Boolean removed = invocationManager.withInvocation(id, invocation -> invocation.unregister(), true);
        assertThat(removed).isTrue();

        var invoker = new RestAsyncOperation.RemoteInvoker<Vault.Exception>(new URL(url), RestError.createMapper(Vault.class), "docs");
        // The /start reply carries invocationId i1, which the invoker keeps for later calls.
        assertThat(invoker.post("/start", MultiValueMap.<String, String>empty(), RestAsyncOperation.Result.class).getInvocationId()).isEqualTo("i1");
        Map<?, ?> echo = invoker.get("/echo", null, Map.class);

        // The get passed no parameters, yet the query holds invocationId=i1, showing the invoker
        // resends the id from the earlier post.
        assertThat(echo.get("query")).isEqualTo("invocationId=i1");
    }
}
