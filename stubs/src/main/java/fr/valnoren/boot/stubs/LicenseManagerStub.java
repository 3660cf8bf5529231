package fr.valnoren.boot.stubs;

import com.sun.net.httpserver.HttpServer;

import java.util.Properties;

/**
 * Stands in for the licence server (the enterprise license-manager service, {@code /service/rest/license-manager}).
 * <p>
 * It always refuses: {@code /is-usage-allowed} answers {@code false} and {@code /get-license} answers that no licence
 * is found (the RestError the client turns into {@code LicenseManager.LicenseNotFoundException}). It holds no licence
 * and grants none.
 * </p>
 */
public class LicenseManagerStub extends EnterpriseStubServer
{
    public static final String BASE = "/service/rest/license-manager";

    public LicenseManagerStub(final Properties settings)
    {
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext(BASE, exchange -> handle(exchange, e -> {
            switch(route(e))
            {
                case "/is-usage-allowed" -> sendJson(e, 200, false);
                case "/get-license" -> sendError(e, 404, "#1 Unable to find license.", "LicenseNotFoundException");
                default -> sendError(e, 404, "Unknown route " + route(e) + ".", "Exception");
            }
        }));
    }
}
