package fr.valnoren.boot.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Stands in for the Marco user-session service ({@code /service/rest/user-session}), which hands out the grants of
 * the users' sessions.
 * <p>
 * {@code /get-grant?principal=<user name, e-mail or id>}, called with the bearer token of a client of the identity
 * provider, answers the token response of a grant of that user, which it gets from the identity-provider stand-in:
 * the user is found in the admin list of users, then the caller's token is exchanged for the user's grant, for the
 * client of its settings, which renews it. Settings ({@code stubs.userSession.*}): {@code tokenUri} and
 * {@code usersUri} (the identity provider's token endpoint and admin list of users), {@code clientId} and
 * {@code clientSecret}.
 * </p>
 */
public class UserSessionStub extends EnterpriseStubServer
{
    public static final String BASE = "/service/rest/user-session";

    private final HttpClient httpClient = HttpClient.newHttpClient();

    private final String tokenUri;

    private final String usersUri;

    private final String clientId;

    private final String clientSecret;

    public UserSessionStub(final Properties settings)
    {
        tokenUri = settings.getProperty("stubs.userSession.tokenUri");
        usersUri = settings.getProperty("stubs.userSession.usersUri");
        clientId = settings.getProperty("stubs.userSession.clientId");
        clientSecret = settings.getProperty("stubs.userSession.clientSecret");
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext(BASE, exchange -> handle(exchange, e -> {
            if(!route(e).equals("/get-grant"))
            {
                sendError(e, 404, "Unknown route " + route(e) + ".", "Exception");
                return;
            }
            grant(e, param(params(e), "principal"));
        }));
    }

    private void grant(final HttpExchange exchange, final String principal) throws IOException
    {
        final var token = bearerToken(exchange);
        if(token == null || principal == null)
        {
            sendError(exchange, 401, "A bearer token and a principal are required.", "Exception");
            return;
        }
        final var users = send(HttpRequest.newBuilder(URI.create(usersUri)).header("Authorization", "Bearer " + token).build());
        if(users.statusCode() != 200)
        {
            sendError(exchange, 401, "Invalid bearer token.", "Exception");
            return;
        }
        String userId = null;
        for(final var user : JSON.readTree(users.body()))
        {
            if(principal.equals(user.path("id").asText()) || principal.equals(user.path("username").asText())
                    || principal.equals(user.path("email").asText()))
            {
                userId = user.path("id").asText();
            }
        }
        if(userId == null)
        {
            sendError(exchange, 404, "No session for " + principal + ".", "Exception");
            return;
        }
        final var form = Map.of("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange",
                "client_id", clientId,
                "client_secret", clientSecret,
                "subject_token", token,
                "requested_token_type", "urn:ietf:params:oauth:token-type:refresh_token",
                "requested_subject", userId);
        final var response = send(HttpRequest.newBuilder(URI.create(tokenUri))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.entrySet().stream()
                        .map(entry -> entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8))
                        .collect(Collectors.joining("&"))))
                .build());
        // The identity provider refuses a caller token of another client than this stand-in's.
        if(response.statusCode() == 200)
        {
            send(exchange, 200, "application/json", response.body());
        }
        else
        {
            sendError(exchange, 401, "Invalid bearer token.", "Exception");
        }
    }

    private HttpResponse<byte[]> send(final HttpRequest request) throws IOException
    {
        try
        {
            return httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
        }
        catch(InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        }
    }
}
