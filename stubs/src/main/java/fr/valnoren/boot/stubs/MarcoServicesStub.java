package fr.valnoren.boot.stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.repository.InMemoryRepository;
import fr.valnoren.boot.data.service.DataRepositoryServiceAdapter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.Data;

/**
 * Stands in for the Marco data services: the contractualizable manager ({@code /service/rest/contractualizable-manager})
 * and the unit-price contract manager ({@code /service/rest/unit-price-contract-manager}).
 * <p>
 * Each answers {@code /execute-query.rest} over the entries of {@code marco-data.json} it holds: the query is read
 * with the data-query language of 006_fr, and its filter, order and paging are applied to the entries.
 * </p>
 */
public class MarcoServicesStub extends EnterpriseStubServer
{
    public static final String CONTRACTUALIZABLE_BASE = "/service/rest/contractualizable-manager";

    public static final String UNIT_PRICE_CONTRACT_BASE = "/service/rest/unit-price-contract-manager";

    /**
     * An entry of a service, with the fields of a contractualizable.
     */
    @Data
    public static class Entry
    {
        private String uid;

        private String id;

        private String applicationId;

        private String domainId;

        private String name;

        private String type;

        private String parentUid;

        private String category;

        private String createdBy;

        private String createdAt;
    }

    private final Map<String, List<Entry>> entries;

    public MarcoServicesStub(final Properties settings)
    {
        try(var in = MarcoServicesStub.class.getResourceAsStream("/marco-data.json"))
        {
            entries = JSON.readValue(in, new TypeReference<Map<String, List<Entry>>>()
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
        server.createContext(CONTRACTUALIZABLE_BASE, exchange -> handle(exchange,
                e -> query(e, entries.get("contractualizable"))));
        server.createContext(UNIT_PRICE_CONTRACT_BASE, exchange -> handle(exchange,
                e -> query(e, entries.get("unitPriceContract"))));
    }

    private static void query(final HttpExchange exchange, final List<Entry> items) throws IOException
    {
        if(!route(exchange).equals("/execute-query.rest"))
        {
            sendError(exchange, 404, "Unknown route " + route(exchange) + ".", "Exception");
            return;
        }
        final DataQuery<Entry> query;
        try
        {
            query = DataQuery.parse(param(params(exchange), "query"));
        }
        catch(RuntimeException ex)
        {
            sendError(exchange, 400, "Invalid query: " + ex.getMessage(), "Exception");
            return;
        }
        sendJson(exchange, 200, new DataRepositoryServiceAdapter<Entry, IllegalStateException>(
                new InMemoryRepository<>(items), IllegalStateException::new).executeQuery(query));
    }
}
