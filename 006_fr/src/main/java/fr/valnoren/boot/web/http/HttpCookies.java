package fr.valnoren.boot.web.http;

import java.net.HttpCookie;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Cookies
 */
public final class HttpCookies {

    public static final String SESSION_COOKIE_NAME = "SESSION";
    public static final char SEPARATOR_CHAR = ';';
    /**
     * Cookies are joined with ';' and no space.
     */
    public static final String SEPARATOR = Character.toString(SEPARATOR_CHAR);

    /**
     * Parse the cookie string into a cookie list.
     *
     * @param s A set of cookies
     * @return The parsed cookies
     * @see HttpCookie#parse(String)
     */
    public static List<HttpCookie> parse(@NonNull final String s) {
        // HttpCookie.parse reads one header value and may return several cookies. It throws
        // IllegalArgumentException on malformed input.
        return HttpCookie.parse(s);
    }

    /**
     * Join the given cookies to a format understood by demand HTTP clients or servers
     *
     * @param cookies Set of cookies
     * @return A set of cookies in string
     */
    public static String toString(final HttpCookie... cookies) {
        return toString(Arrays.asList(cookies));
    }

    /**
     * Join the given cookies to a format understood by demand HTTP clients or servers
     *
     * @param cookies Set of cookies
     * @return A set of cookies in string
     */
    public static String toString(@NonNull final List<HttpCookie> cookies) {
        return cookies.stream().map(HttpCookie::toString).collect(Collectors.joining(SEPARATOR));
    }

    public static Optional<HttpCookie> findFirst(@NonNull final List<HttpCookie> cookies, @NonNull final String name) {
        // Names are compared case-sensitively, and the first match wins.
        return cookies.stream().filter(c -> c.getName().equals(name)).findFirst();
    }

    public static Optional<HttpCookie> findSessionCookie(@NonNull final List<HttpCookie> cookies) {
        return findFirst(cookies, SESSION_COOKIE_NAME);
    }

    /**
     * Create the session cookie.
     * <p>
     * <ul>
     * <li>HttpOnly cookies make it more difficult for your cookies to be accessed outside of the context of HTTP/S requests.</li>
     * <li>Secure cookies forbid your use of insecure channels when transmitting the cookie.</li>
     * <li>When used in tandem, HttpOnly and Secure cookies are more resilient against typical web application vulnerabilities such as client-side script injection.</li>
     * </ul>
     * </p>
     *
     * @param id The session identifier
     * @return The session cookie
     */
    public static HttpCookie createSessionCookie(@NonNull final String id) {

        final HttpCookie sessionCookie = new HttpCookie(SESSION_COOKIE_NAME, id);
        // Four hours is 14400 seconds.
        sessionCookie.setMaxAge(TimeUnit.HOURS.toSeconds(4));
        sessionCookie.setHttpOnly(true);
        // Secure limits the cookie to HTTPS, and HttpOnly hides it from client-side scripts.
        sessionCookie.setSecure(true);
        return sessionCookie;
    }

    private HttpCookies() {
        // Hide the constructor
    }
}
