package fr.valnoren.boot.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the smaller enterprise services, each under its own base path:
 * <ul>
 * <li>event log ({@code /service/rest/event-log-manager/log}): keeps the events posted, in memory;</li>
 * <li>accounts ({@code /service/rest/account-manager/authenticate}): branch VALNOREN only, accounts from the settings
 * {@code stubs.accounts.<id>=<password>,<name>}; a wrong id or password answers no account;</li>
 * <li>versions ({@code /service/rest/version-manager/get-last-version}): from the settings
 * {@code stubs.versions.<BRANCH>.<APPLICATION>=<version>};</li>
 * <li>URL proxy ({@code /service/rest/url-proxy}): {@code /proxify} gives the path of an {@code /access/<token>} link
 * that redirects to the URL until the delay (milliseconds) has passed;</li>
 * <li>signatures ({@code /service/rest/signature-manager/verify-signature}): no served package verifies signatures, so
 * this plain stand-in verifies none: a missing or empty document file has no signature found, any other is reported
 * not verified (errors), with a short text report saying why.</li>
 * </ul>
 */
public class EnterpriseServicesStub extends EnterpriseStubServer
{
    private final List<JsonNode> events = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String[]> accounts = new LinkedHashMap<>();

    private final Properties settings;

    /**
     * The proxy links: token to target URL and expiry time (epoch milliseconds).
     */
    private final Map<String, Object[]> links = new ConcurrentHashMap<>();

    private final Map<String, String> reports = new ConcurrentHashMap<>();

    public EnterpriseServicesStub(final Properties settings)
    {
        this.settings = settings;
        for(final var name : settings.stringPropertyNames())
        {
            if(name.startsWith("stubs.accounts."))
            {
                accounts.put(name.substring("stubs.accounts.".length()), settings.getProperty(name).split(",", 2));
            }
        }
    }

    /**
     * The events logged so far.
     */
    public List<JsonNode> getEvents()
    {
        return events;
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext("/service/rest/event-log-manager", exchange -> handle(exchange, e -> {
            events.add(JSON.readTree(e.getRequestBody()));
            send(e, 200, "application/json", new byte[0]);
        }));
        server.createContext("/service/rest/account-manager", exchange -> handle(exchange, this::authenticate));
        server.createContext("/service/rest/version-manager", exchange -> handle(exchange, e -> {
            final var params = params(e);
            final var version = settings.getProperty("stubs.versions." + param(params, "branch") + "." + param(params, "application"));
            if(version == null)
            {
                sendError(e, 404, "No version of " + param(params, "application") + ".", "Exception");
                return;
            }
            sendJson(e, 200, version);
        }));
        server.createContext("/service/rest/url-proxy", exchange -> handle(exchange, this::proxy));
        server.createContext("/service/rest/signature-manager", exchange -> handle(exchange, this::verifySignature));
    }

    private void authenticate(final HttpExchange exchange) throws IOException
    {
        final var params = params(exchange);
        if(!"VALNOREN".equals(param(params, "branch")))
        {
            sendError(exchange, 400, "Invalid branch.", "Exception");
            return;
        }
        final var id = param(params, "accountId");
        final var account = accounts.get(id);
        if(account == null || !account[0].equals(param(params, "accountPassword")))
        {
            sendJson(exchange, 200, null);
            return;
        }
        sendJson(exchange, 200, Map.of("domainId", "none", "id", id, "name", account.length > 1 ? account[1] : id));
    }

    private void proxy(final HttpExchange exchange) throws IOException
    {
        final var route = route(exchange);
        if(route.equals("/proxify"))
        {
            final var params = params(exchange);
            final var token = UUID.randomUUID().toString();
            links.put(token, new Object[] {param(params, "url"), System.currentTimeMillis() + Long.parseLong(param(params, "expirationDelay"))});
            sendJson(exchange, 200, exchange.getHttpContext().getPath() + "/access/" + token);
        }
        else if(route.startsWith("/access/") && links.containsKey(route.substring("/access/".length())))
        {
            final var link = links.get(route.substring("/access/".length()));
            if(System.currentTimeMillis() > (Long) link[1])
            {
                sendError(exchange, 410, "The link has expired.", "Exception");
                return;
            }
            exchange.getResponseHeaders().set("Location", (String) link[0]);
            send(exchange, 302, "text/plain", new byte[0]);
        }
        else
        {
            sendError(exchange, 404, "Unknown link.", "Exception");
        }
    }

    private void verifySignature(final HttpExchange exchange) throws IOException
    {
        if(route(exchange).startsWith("/report/") && reports.containsKey(route(exchange).substring("/report/".length())))
        {
            send(exchange, 200, "text/plain; charset=UTF-8",
                    reports.get(route(exchange).substring("/report/".length())).getBytes(StandardCharsets.UTF_8));
            return;
        }
        final var parts = readMultipart(exchange);
        final var document = parts.get("documentFile");
        if(document == null || document.content().length == 0)
        {
            sendError(exchange, 404, "No signature found in the document.", "SignatureNotFoundException");
            return;
        }
        final var id = UUID.randomUUID().toString();
        reports.put(id, "Document " + document.fileName() + " (" + document.content().length + " bytes)"
                + (parts.containsKey("signatureFile") ? ", signature " + parts.get("signatureFile").fileName() : "")
                + ": not verified, the stand-in verifies no signature.\n");
        final var result = new LinkedHashMap<String, Object>();
        result.put("errors", true);
        result.put("reportDownloadLink", getUrl() + exchange.getHttpContext().getPath() + "/report/" + id);
        sendJson(exchange, 200, result);
    }
}
