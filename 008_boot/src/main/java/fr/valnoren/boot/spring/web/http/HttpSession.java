package fr.valnoren.boot.spring.web.http;

import fr.valnoren.boot.bean.BootSpringConfiguration;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.functional.UnsafeSupplier;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.web.WebContext;

import jakarta.servlet.http.Cookie;

import lombok.NonNull;

import org.springframework.web.util.WebUtils;

/**
 * This helper class provides utility methods to manage HTTP sessions.
 */
public final class HttpSession {


    /**
     * Gets the name of the session cookie.
     * @return The name of the session cookie
     */
    public static String getCookieName() {
        return Component.get(BootSpringConfiguration.class).getSessionCookieName();
    }

    /**
     * Gets the ID of a session.
     * @return The ID of a session
     */
    public static String getId() {
        final WebContext.Session session = WebContext.get().getSession(false);
        // Null when there is no session.
        return session != null ? session.getId() : null;
    }

    /**
     * Gets the session cookie.
     * @return The session cookie
     */
    public static Cookie getCookie() {
        final BootSpringConfiguration configuration = Component.get(BootSpringConfiguration.class);
        // The value is the session ID passed through encodeId, and null when there is no session.
        final String id = getId();
        final Cookie cookie = new Cookie(configuration.getSessionCookieName(), id != null ? encodeId(id) : null);
        cookie.setPath(configuration.getSessionCookiePath());
        cookie.setHttpOnly(configuration.isSessionCookieHttpOnly());
        return cookie;
    }

    /**
     * Encodes the ID of a session.
     * @param id The ID of a session
     * @return The encoded ID
     */
    public static String encodeId(@NonNull final String id) {
        // Encodes only when the Base64 setting is enabled; otherwise the ID is returned unchanged.
        return Component.get(BootSpringConfiguration.class).isSessionCookieBase64() ?
                new Base64Encoder().encodeString(id) : id;
    }

    /**
     * Synchronizes the given operation on the session mutex.
     * @param operation The operation
     * @param <T> The result type
     * @param <E> The exception type
     * @return The result
     * @throws E The exception
     */
    public static <T, E extends Exception> T synchronize(final UnsafeSupplier<T, E> operation) throws E {
        // A session must exist here, since WebUtils.getSessionMutex rejects null.
        final jakarta.servlet.http.HttpSession session = (jakarta.servlet.http.HttpSession) WebContext.get().getSession(true).unwrap();
        // The lock is the session mutex attribute if one is registered, else the session itself.
        synchronized (WebUtils.getSessionMutex(session)) {
            // Concurrent requests of one session run their operations one at a time; an exception
            // thrown by the operation still releases the lock.
            return operation.get();
        }
    }

    /**
     * Private constructor of this utility class.
     */
    private HttpSession() {
        super();
    }
}
