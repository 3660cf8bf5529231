/*
 * Integration tests of the REST client made by the restWebClientFactory component, against a JDK
 * HttpServer started once on a free loopback port. The server has four paths: /text returns a JSON
 * string, /echo returns the request body, /missing returns 404 with no body, and /slow waits a
 * second before answering. Each test builds a new client through client(), whose error mapper
 * turns a failed response into an IOException of status code and message.
 */
package fr.valnoren.boot.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * S6: the program's REST client (bean restWebClientFactory) against a small local HTTP server.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "task.registration.heartbeat.period=1s")
class RestClientTest {

    static HttpServer server;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/text", ex -> reply(ex, 200, "\"abc\""));
        server.createContext("/echo", ex -> reply(ex, 200, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/missing", ex -> reply(ex, 404, ""));
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still sends the reply.
                Thread.currentThread().interrupt();
            }
            reply(ex, 200, "\"late\"");
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        final var bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // A length of -1 tells the exchange there is no body, as for the empty 404; a length of 0
        // would announce a chunked body instead.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    RestWebClient<IOException> client() throws IOException {
        final var url = new URL("http://localhost:" + server.getAddress().getPort());
        return Component.get(RestWebClientFactory.class).create(url, r -> new IOException(r.getStatusCode() + " " + r.getStatusMessage()), null);
    }

    @Test
    void readsJson() throws IOException {
        // The JSON string "abc" is read as the plain String abc.
        assertThat(client().<String>get("/text", null, String.class)).isEqualTo("abc");
    }

    @Test
    void mapsErrorStatuses() {
        assertThatThrownBy(() -> client().get("/missing", null, String.class)).isInstanceOf(IOException.class).hasMessage("404 Not Found");
    }

    @Test
    void readTimeoutEndsTheRequest() throws IOException {
        final var client = client();
        // The 200 ms read timeout is shorter than the server's one-second wait, so the call fails
        // with a message containing Timeout.
        client.setReadTimeout(200);
        assertThatThrownBy(() -> client.get("/slow", null, String.class)).isInstanceOf(IOException.class).hasMessageContaining("Timeout");
    }

    @Test
    void streamsWrittenAndReadBodies() throws IOException {
        final var writer = HttpClient.ContentWriter.of("text/plain", out -> out.write("hi".getBytes(StandardCharsets.UTF_8)));
        // The writer streams hi as the request body, and /echo sends it back, read as UTF-8 text.
        assertThat(client().invoke(HttpMethod.POST, "/echo", null, null, writer, HttpClient.ContentReader.forText(StandardCharsets.UTF_8)))
                .isEqualTo("hi");
    }

    @Test
    void writerErrorReachesTheRequest() {
        final var writer = HttpClient.ContentWriter.of("text/plain", out -> {
            throw new IOException("boom");
        });
        // A failure inside the writer surfaces as an IOException in the mapper's
        // code-space-message form with code -1, and its message still contains boom.
        assertThatThrownBy(() -> client().invoke(HttpMethod.POST, "/echo", null, null, writer, HttpClient.ContentReader.forText(StandardCharsets.UTF_8)))
                .isInstanceOf(IOException.class).hasMessageStartingWith("-1 ").hasMessageContaining("boom");
    }
}
