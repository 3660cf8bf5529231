/*
 * Holds shared HTTP header value constants; HttpClient.createRequest adds DEFAULT_USER_AGENT and
 * ACCEPT_ALL only when the caller's headers lack User-Agent or Accept.
 */
package fr.valnoren.boot.web.http;

/**
 * Common header values.
 */
public final class HttpHeaderValues {

    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (compatible)";
    public static final String ACCEPT_ALL = "*/*";

    /**
     * Scheme names that begin an Authorization header value, as in "<scheme> <content>".
     */
    public static final String AUTHORIZATION_BASIC = "Basic";
    public static final String AUTHORIZATION_BEARER = "Bearer";

    private HttpHeaderValues() {
        // Hide the constructor
    }
}
