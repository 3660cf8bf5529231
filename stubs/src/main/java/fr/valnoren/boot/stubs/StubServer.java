package fr.valnoren.boot.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the stand-ins: a JDK HTTP server on the loopback address of this machine, with JSON and form helpers.
 * Stands in for nothing itself.
 */
public abstract class StubServer implements Closeable
{
    protected static final ObjectMapper JSON = new ObjectMapper();

    private HttpServer server;

    /**
     * Add the stand-in's routes to the server.
     */
    protected abstract void register(HttpServer server);

    /**
     * Start on the given port of the loopback address; port 0 takes a free one.
     */
    public StubServer start(final int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        register(server);
        server.start();
        return this;
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /**
     * The base URL of the running stand-in, without a trailing slash.
     */
    public String getUrl()
    {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    protected static void send(final HttpExchange exchange, final int status, final String contentType, final byte[] bytes)
            throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try(var out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    protected static void sendJson(final HttpExchange exchange, final int status, final Object body) throws IOException
    {
        send(exchange, status, "application/json", JSON.writeValueAsBytes(body));
    }

    /**
     * Read an {@code application/x-www-form-urlencoded} body; a repeated field keeps its first value.
     */
    protected static Map<String, String> readForm(final HttpExchange exchange) throws IOException
    {
        return firstValues(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The parameters of a query string or {@code application/x-www-form-urlencoded} body; a repeated one keeps its
     * first value.
     */
    protected static Map<String, String> firstValues(final String encoded)
    {
        final var params = new LinkedHashMap<String, List<String>>();
        addParams(params, encoded);
        final var first = new LinkedHashMap<String, String>();
        params.forEach((name, values) -> first.put(name, values.get(0)));
        return first;
    }

    /**
     * Add the parameters of a query string or {@code application/x-www-form-urlencoded} body, all values kept.
     */
    protected static void addParams(final Map<String, List<String>> params, final String encoded)
    {
        if(encoded == null)
        {
            return;
        }
        for(final var pair : encoded.split("&"))
        {
            if(!pair.isEmpty())
            {
                final var index = pair.indexOf('=');
                params.computeIfAbsent(URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), StandardCharsets.UTF_8),
                        k -> new ArrayList<>()).add(index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The token of the {@code Authorization: Bearer} header, else null.
     */
    protected static String bearerToken(final HttpExchange exchange)
    {
        final var authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? null : authorization.substring(7).trim();
    }
}
