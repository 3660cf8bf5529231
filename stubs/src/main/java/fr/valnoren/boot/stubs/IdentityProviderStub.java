/*
 * Reads the realm, clients, users and lifetimes from the settings and makes a fresh RSA key pair
 * for each instance, so a token signed by one instance fails against another instance's published
 * key. Every issued value, whether a JWT or a random refresh token, is kept in the tokens map.
 * Each endpoint accepts a token only by finding it there, unexpired and of the right kind. The
 * sign-in page puts a one-use code in the codes map, and the authorization_code grant removes that
 * code and turns it into tokens.
 */
package fr.valnoren.boot.stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the identity provider: a Keycloak server under {@code /auth}, one realm.
 * <p>
 * Answers the token endpoint ({@code client_credentials}, {@code refresh_token}, token exchange,
 * {@code authorization_code}), the sign-in page (by e-mail, no password), the end-session page (it keeps no browser
 * session, so it only says so), user info, the published signing key and the admin list of users, issuing JWT
 * access tokens signed with that key (refresh tokens are random) and checking them against those it issued. Settings
 * ({@code stubs.idp.*}): {@code realm}; {@code client.<id>=<secret>}; {@code user.<id>=<e-mail>,<first
 * name>,<last name>}; {@code tokenLifetime} and {@code refreshTokenLifetime} in seconds.
 * </p>
 */
public class IdentityProviderStub extends StubServer
{
    private static final String TOKEN_EXCHANGE = "urn:ietf:params:oauth:grant-type:token-exchange";

    private static final String ACCESS_TOKEN_TYPE = "urn:ietf:params:oauth:token-type:access_token";

    private static final String REFRESH_TOKEN_TYPE = "urn:ietf:params:oauth:token-type:refresh_token";

    private static final String KEY_ID = "stub";

    private final SecureRandom random = new SecureRandom();

    /**
     * The key that signs the access and ID tokens, published at the realm's {@code certs} endpoint.
     */
    private final KeyPair keyPair;

    /**
     * The authorization codes given at sign-in and not yet exchanged, by value.
     */
    private final Map<String, Code> codes = new ConcurrentHashMap<>();

    private record Code(String clientId, String userId, String scope, String redirectUri, String nonce)
    {
    }

    private final String realm;

    private final Map<String, String> clients = new LinkedHashMap<>();

    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

    private final long tokenLifetime;

    private final long refreshTokenLifetime;

    /**
     * The tokens issued so far, by value.
     */
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    /**
     * An issued token: for a user, or for the client's own service account when {@code userId} is null.
     */
    private record Token(String clientId, String userId, String scope, boolean refresh, Instant expiresAt)
    {
        boolean isValid()
        {
            return Instant.now().isBefore(expiresAt);
        }
    }

    public IdentityProviderStub(final Properties settings)
    {
        realm = settings.getProperty("stubs.idp.realm", "valnoren");
        tokenLifetime = Long.parseLong(settings.getProperty("stubs.idp.tokenLifetime", "300"));
        refreshTokenLifetime = Long.parseLong(settings.getProperty("stubs.idp.refreshTokenLifetime", "1800"));
        try
        {
            final var generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        catch(GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
        for(final var name : settings.stringPropertyNames())
        {
            if(name.startsWith("stubs.idp.client."))
            {
                clients.put(name.substring("stubs.idp.client.".length()), settings.getProperty(name));
            }
            else if(name.startsWith("stubs.idp.user."))
            {
                final var id = name.substring("stubs.idp.user.".length());
                final var fields = settings.getProperty(name).split(",", 3);
                final var user = new LinkedHashMap<String, Object>();
                user.put("id", id);
                user.put("username", fields[0]);
                user.put("email", fields[0]);
                user.put("firstName", fields.length > 1 ? fields[1] : "");
                user.put("lastName", fields.length > 2 ? fields[2] : "");
                user.put("enabled", true);
                users.put(id, user);
            }
        }
    }

    @Override
    protected void register(final HttpServer server)
    {
        final var realmPath = "/auth/realms/" + realm + "/protocol/openid-connect/";
        server.createContext(realmPath + "token", this::token);
        server.createContext(realmPath + "userinfo", this::userInfo);
        server.createContext(realmPath + "auth", this::authorize);
        server.createContext(realmPath + "certs", this::certs);
        // Any post-logout redirect URI is ignored, whereas Keycloak would send the browser back to
        // it.
        server.createContext(realmPath + "endsession", exchange -> sendPage(exchange, 200, "<p>Signed out.</p>"));
        server.createContext("/auth/admin/realms/" + realm + "/users", this::users);
    }

    /**
     * The token endpoint of the realm, for a client that proves itself by HTTP Basic or in the form.
     */
    private void token(final HttpExchange exchange) throws IOException
    {
        final var form = readForm(exchange);
        final var credentials = clientCredentials(exchange, form);
        if(credentials == null || !credentials[1].equals(clients.get(credentials[0])))
        {
            sendJson(exchange, 401, error("invalid_client", "Invalid client credentials"));
            return;
        }
        final var clientId = credentials[0];
        final var grantType = form.getOrDefault("grant_type", "");
        switch(grantType)
        {
            case "client_credentials" -> sendJson(exchange, 200, grant(clientId, null, form.getOrDefault("scope", ""), true));
            case "refresh_token" ->
            {
                final var refreshToken = tokens.get(form.getOrDefault("refresh_token", ""));
                if(refreshToken == null || !refreshToken.refresh() || !refreshToken.isValid() || !refreshToken.clientId().equals(clientId))
                {
                    sendJson(exchange, 400, error("invalid_grant", "Invalid refresh token"));
                }
                else
                {
                    sendJson(exchange, 200, grant(clientId, refreshToken.userId(), refreshToken.scope(), true));
                }
            }
            case TOKEN_EXCHANGE ->
            {
                // The client's own access token is the subject; the requested subject is the user it acts for.
                final var subjectToken = tokens.get(form.getOrDefault("subject_token", ""));
                // Any valid client token may act for any configured user here, while Keycloak
                // allows this impersonation only where permissions grant it.
                final var userId = form.get("requested_subject");
                final var requestedType = form.getOrDefault("requested_token_type", REFRESH_TOKEN_TYPE);
                if(subjectToken == null || subjectToken.refresh() || !subjectToken.isValid() || !subjectToken.clientId().equals(clientId))
                {
                    sendJson(exchange, 400, error("invalid_token", "Invalid subject token"));
                }
                else if(userId == null || !users.containsKey(userId))
                {
                    sendJson(exchange, 400, error("invalid_request", "Invalid requested subject"));
                }
                else if(!requestedType.equals(REFRESH_TOKEN_TYPE) && !requestedType.equals(ACCESS_TOKEN_TYPE))
                {
                    sendJson(exchange, 400, error("invalid_request", "Unsupported requested token type"));
                }
                else
                {
                    final var grant = grant(clientId, userId, form.getOrDefault("scope", subjectToken.scope()),
                            requestedType.equals(REFRESH_TOKEN_TYPE));
                    grant.put("issued_token_type", requestedType);
                    sendJson(exchange, 200, grant);
                }
            }
            case "authorization_code" ->
            {
                final var code = codes.remove(form.getOrDefault("code", ""));
                if(code == null || !code.clientId().equals(clientId) || !code.redirectUri().equals(form.get("redirect_uri")))
                {
                    sendJson(exchange, 400, error("invalid_grant", "Invalid authorization code"));
                }
                else
                {
                    final var grant = grant(clientId, code.userId(), code.scope(), true);
                    if(List.of(code.scope().split(" ")).contains("openid"))
                    {
                        grant.put("id_token", idToken(code));
                    }
                    sendJson(exchange, 200, grant);
                }
            }
            default -> sendJson(exchange, 400, error("unsupported_grant_type", "Unsupported grant type " + grantType));
        }
    }

    /**
     * The claims of the bearer: the user's, or the service account's for a client token.
     */
    private void userInfo(final HttpExchange exchange) throws IOException
    {
        final var token = bearer(exchange);
        if(token == null)
        {
            unauthorized(exchange);
            return;
        }
        final var claims = new LinkedHashMap<String, Object>();
        if(token.userId() != null)
        {
            final var user = users.get(token.userId());
            claims.put("sub", token.userId());
            claims.put("preferred_username", user.get("username"));
            claims.put("email", user.get("email"));
            claims.put("given_name", user.get("firstName"));
            claims.put("family_name", user.get("lastName"));
            claims.put("name", user.get("firstName") + " " + user.get("lastName"));
        }
        else
        {
            // Keycloak gives the service account's user id as sub, while this stub gives the
            // service-account name instead.
            claims.put("sub", "service-account-" + token.clientId());
            claims.put("preferred_username", "service-account-" + token.clientId());
        }
        sendJson(exchange, 200, claims);
    }

    /**
     * The admin list of the realm's users.
     */
    private void users(final HttpExchange exchange) throws IOException
    {
        // Any valid access token may list the users here, while Keycloak requires an admin role
        // such as view-users.
        if(bearer(exchange) == null)
        {
            unauthorized(exchange);
            return;
        }
        sendJson(exchange, 200, List.copyOf(users.values()));
    }

    private Map<String, Object> grant(final String clientId, final String userId, final String scope, final boolean withRefreshToken)
    {
        final var grant = new LinkedHashMap<String, Object>();
        grant.put("access_token", issue(new Token(clientId, userId, scope, false, Instant.now().plusSeconds(tokenLifetime))));
        grant.put("expires_in", tokenLifetime);
        if(withRefreshToken)
        {
            grant.put("refresh_token", issue(new Token(clientId, userId, scope, true, Instant.now().plusSeconds(refreshTokenLifetime))));
            grant.put("refresh_expires_in", refreshTokenLifetime);
        }
        grant.put("token_type", "Bearer");
        grant.put("scope", scope);
        return grant;
    }

    private String issue(final Token token)
    {
        final var bytes = new byte[32];
        random.nextBytes(bytes);
        final var id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        // Refresh tokens are opaque random strings here, whereas Keycloak's are signed JWTs.
        final var value = token.refresh() ? id : sign(accessTokenClaims(token, id));
        tokens.put(value, token);
        return value;
    }

    private Map<String, Object> accessTokenClaims(final Token token, final String id)
    {
        // Only these claims are set, with no aud, typ or role claims, which Keycloak access tokens
        // usually carry.
        final var claims = new LinkedHashMap<String, Object>();
        claims.put("jti", id);
        claims.put("iss", getUrl() + "/auth/realms/" + realm);
        claims.put("sub", token.userId() != null ? token.userId() : "service-account-" + token.clientId());
        claims.put("azp", token.clientId());
        claims.put("scope", token.scope());
        claims.put("iat", Instant.now().getEpochSecond());
        claims.put("exp", token.expiresAt().getEpochSecond());
        return claims;
    }

    private String idToken(final Code code)
    {
        final var claims = new LinkedHashMap<String, Object>();
        claims.put("iss", getUrl() + "/auth/realms/" + realm);
        claims.put("sub", code.userId());
        claims.put("aud", code.clientId());
        claims.put("azp", code.clientId());
        claims.put("iat", Instant.now().getEpochSecond());
        claims.put("exp", Instant.now().plusSeconds(tokenLifetime).getEpochSecond());
        if(code.nonce() != null)
        {
            claims.put("nonce", code.nonce());
        }
        return sign(claims);
    }

    /**
     * A JWT of the claims, signed with RS256 by the published key.
     */
    private String sign(final Map<String, Object> claims)
    {
        final var encoder = Base64.getUrlEncoder().withoutPadding();
        try
        {
            final var content = encoder.encodeToString(JSON.writeValueAsBytes(Map.of("alg", "RS256", "typ", "JWT", "kid", KEY_ID)))
                    + "." + encoder.encodeToString(JSON.writeValueAsBytes(claims));
            final var signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(content.getBytes(StandardCharsets.US_ASCII));
            return content + "." + encoder.encodeToString(signature.sign());
        }
        catch(GeneralSecurityException | JsonProcessingException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The published signing key, as a JSON Web Key Set.
     */
    private void certs(final HttpExchange exchange) throws IOException
    {
        final var key = (RSAPublicKey)keyPair.getPublic();
        final var encoder = Base64.getUrlEncoder().withoutPadding();
        sendJson(exchange, 200, Map.of("keys", List.of(Map.of("kty", "RSA", "kid", KEY_ID, "use", "sig", "alg", "RS256",
                "n", encoder.encodeToString(key.getModulus().toByteArray()),
                "e", encoder.encodeToString(key.getPublicExponent().toByteArray())))));
    }

    /**
     * The sign-in page of the authorization code flow: GET shows the form, POST signs the user in by e-mail and sends
     * the browser back to the client's redirect URI with a code.
     */
    private void authorize(final HttpExchange exchange) throws IOException
    {
        final var post = "POST".equals(exchange.getRequestMethod());
        final var params = post ? readForm(exchange) : firstValues(exchange.getRequestURI().getRawQuery());
        final var redirectUri = params.get("redirect_uri");
        // Unlike Keycloak, this stub does not check the redirect URI against URIs registered for
        // the client, and it ignores any code_challenge, so the token endpoint makes no PKCE
        // check.
        if(!"code".equals(params.get("response_type")) || !clients.containsKey(params.get("client_id")) || redirectUri == null)
        {
            sendPage(exchange, 400, "<p>Invalid authorization request.</p>");
            return;
        }
        final var user = users.values().stream().filter(u -> post && u.get("email").equals(params.get("username"))).findFirst();
        if(user.isEmpty())
        {
            final var form = new StringBuilder("<form method=\"post\">");
            params.forEach((name, value) -> form.append("<input type=\"hidden\" name=\"").append(escape(name))
                    .append("\" value=\"").append(escape(value)).append("\">"));
            form.append("<label>E-mail <input name=\"username\"></label> <button type=\"submit\">Sign in</button></form>");
            sendPage(exchange, post ? 401 : 200, form.toString());
            return;
        }
        final var code = issueCode();
        // A code here stays valid until it is exchanged, unlike Keycloak, where an unused code
        // lapses after a short time.
        codes.put(code, new Code(params.get("client_id"), (String)user.get().get("id"), params.getOrDefault("scope", ""),
                redirectUri, params.get("nonce")));
        var location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
        if(params.get("state") != null)
        {
            location += "&state=" + URLEncoder.encode(params.get("state"), StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private String issueCode()
    {
        final var bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void sendPage(final HttpExchange exchange, final int status, final String body) throws IOException
    {
        send(exchange, status, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><title>Sign in</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(final String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The valid access token of the {@code Authorization: Bearer} header, else null.
     */
    private Token bearer(final HttpExchange exchange)
    {
        final var value = bearerToken(exchange);
        final var token = value == null ? null : tokens.get(value);
        return token != null && !token.refresh() && token.isValid() ? token : null;
    }

    /**
     * The client id and secret, from HTTP Basic or else from the form, or null.
     */
    private static String[] clientCredentials(final HttpExchange exchange, final Map<String, String> form)
    {
        final var authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if(authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6))
        {
            final var credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8)
                    .split(":", 2);
            return credentials.length == 2 ? credentials : null;
        }
        return form.containsKey("client_id") && form.containsKey("client_secret")
                ? new String[] { form.get("client_id"), form.get("client_secret") }
                : null;
    }

    private static void unauthorized(final HttpExchange exchange) throws IOException
    {
        exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        sendJson(exchange, 401, error("invalid_token", "Token verification failed"));
    }

    private static Map<String, String> error(final String error, final String description)
    {
        return Map.of("error", error, "error_description", description);
    }
}
