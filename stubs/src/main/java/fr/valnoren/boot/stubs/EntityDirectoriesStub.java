package fr.valnoren.boot.stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the enterprise service directory ({@code /service/rest/service-directory}) and the entity directories
 * it lists (location, enterprise, contractualizable, unit-price contract and tender, each under
 * {@code /service/rest/<name>-directory}).
 * <p>
 * Each answers {@code /execute-query} over its entries: the service directory over the directories this stand-in
 * hosts (uid = directory id, url on this stand-in, open), the others over the entries of {@code entity-directories.json}.
 * </p>
 */
public class EntityDirectoriesStub extends EnterpriseStubServer
{
    /**
     * The directory ids and their base paths.
     */
    private static final Map<String, String> DIRECTORIES = Map.of(
            "location", "/service/rest/location-directory",
            "enterprise", "/service/rest/enterprise-directory",
            "contractualizable", "/service/rest/contractualizable-directory",
            "unitPriceContract", "/service/rest/unit-price-contract-directory",
            "tender", "/service/rest/tender-directory");

    private final Map<String, List<Map<String, Object>>> entries;

    public EntityDirectoriesStub(final Properties settings)
    {
        try(var in = EntityDirectoriesStub.class.getResourceAsStream("/entity-directories.json"))
        {
            entries = JSON.readValue(in, new TypeReference<Map<String, List<Map<String, Object>>>>()
            {
            });
        }
        catch(IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext("/service/rest/service-directory", exchange -> handle(exchange, e -> {
            final var services = new ArrayList<Map<String, Object>>();
            DIRECTORIES.forEach((id, path) -> {
                final var service = new LinkedHashMap<String, Object>();
                service.put("uid", id);
                service.put("name", id + " directory");
                service.put("url", getUrl() + path);
                service.put("open", true);
                services.add(service);
            });
            query(e, services);
        }));
        DIRECTORIES.forEach((id, path) -> server.createContext(path, exchange -> handle(exchange,
                e -> query(e, entries.getOrDefault(id, List.of())))));
    }

    private static void query(final com.sun.net.httpserver.HttpExchange exchange, final List<Map<String, Object>> items)
            throws IOException
    {
        if(!route(exchange).equals("/execute-query"))
        {
            sendError(exchange, 404, "Unknown route " + route(exchange) + ".", "Exception");
            return;
        }
        sendJson(exchange, 200, executeQuery(param(params(exchange), "query"), items));
    }
}
