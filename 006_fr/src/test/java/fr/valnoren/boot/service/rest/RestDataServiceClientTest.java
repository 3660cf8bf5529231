/*
 * Runs a REST data-service client against a JDK HttpServer on the loopback interface. The server
 * reads the query text, parses it into a DataQuery and runs it on an in-memory repository. It
 * answers with JSON, or with status 500 when that fails at runtime. The test checks the results,
 * the exact query text the client sent, and that an error status goes through the client's
 * response mapper.
 */
package fr.valnoren.boot.service.rest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import fr.valnoren.boot.converter.StringToDataQueryConverter;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.data.Person;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.repository.InMemoryRepository;
import fr.valnoren.boot.data.service.RepositoryDataServiceAdapter;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RestDataServiceClientTest {

    @Test
    @SuppressWarnings("unchecked")
    void executesQueriesOnARemoteDataService() throws Exception {
        // The server side parses the query text as the REST data-service route does.
        DataService<Person, IllegalStateException> service = new RepositoryDataServiceAdapter<>(
                new InMemoryRepository<>(new ArrayList<>(List.of(new Person("Ann", 30), new Person("Bob", 25)))), IllegalStateException::new);
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free port, which getAddress reads back when the client URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(RestDataServiceRoutes.EXECUTE_QUERY, exchange -> {
            // The raw query is expected to start with query=; the rest is URL-decoded into the
            // query text.
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("query=".length()), UTF_8);
            received.add(query);
            int status = 200;
            byte[] body;
            try {
                body = new ObjectMapper().writeValueAsBytes(service.executeQuery((DataQuery<Person>) new StringToDataQueryConverter().convert(query)));
            } catch (RuntimeException ex) {
                status = 500;
                body = ex.getMessage().getBytes(UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The mapper turns any error response into an IllegalStateException that carries the
            // status code.
            RestDataServiceClient<Person, IllegalStateException> client = new RestDataServiceClient<>(Person.class,
                    new URL("http://localhost:" + server.getAddress().getPort()), response -> new IllegalStateException("status " + response.getStatusCode()), null);

            // Of Ann (30) and Bob (25), only Bob matches age < 28, and take 1 limits the result to
            // one item anyway.
            DataQuery.Result<Person> result = client.executeQuery(DataQuery.<Person>builder().take(1).where(BooleanExpression.parse("age < 28 or name = 'Zed'")).build());
            assertThat(result.getData()).containsExactly(new Person("Bob", 25));
            assertThat(client.executeQuery("count").getCount()).isEqualTo(2L);
            // The client writes each query in its text form, with each side of the or in
            // parentheses.
            assertThat(received).containsExactly("find take 1 where (age < 28) or (name = 'Zed')", "count");

            // The server answers 500, so the mapper's exception carries "status 500".
            assertThatThrownBy(() -> client.executeQuery("find where nope = 1")).isInstanceOf(IllegalStateException.class).hasMessage("status 500");
        } finally {
            // Stopping with delay 0 ends the server at once, whether or not the asserts passed.
            server.stop(0);
        }
    }
}
