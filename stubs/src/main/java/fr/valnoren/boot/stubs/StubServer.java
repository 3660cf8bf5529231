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
import java.util.LinkedHashMap;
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

    protected static void sendJson(final HttpExchange exchange, final int status, final Object body) throws IOException
    {
        final var bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try(var out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /**
     * Read an {@code application/x-www-form-urlencoded} body; a repeated field keeps its first value.
     */
    protected static Map<String, String> readForm(final HttpExchange exchange) throws IOException
    {
        final var form = new LinkedHashMap<String, String>();
        final var body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for(final var pair : body.split("&"))
        {
            if(!pair.isEmpty())
            {
                final var index = pair.indexOf('=');
                form.putIfAbsent(URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), StandardCharsets.UTF_8),
                        index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
