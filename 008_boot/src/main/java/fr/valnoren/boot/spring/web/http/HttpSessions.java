package fr.valnoren.boot.spring.web.http;

import fr.valnoren.boot.bean.BootSpringConfiguration;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.functional.UnsafeSupplier;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.web.WebContext;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpSession;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.springframework.web.util.WebUtils;

/**
 * HTTP session related methods
 */
@UtilityClass
public class HttpSessions {

	/**
	 * The name of the session cookie
	 *
	 * @return the name of the session cookie
	 */
	public static String getCookieName() {
		return Component.get(BootSpringConfiguration.class).getSessionCookieName();
	}

	/**
	 * Get the current session identifier, creating it if necessary
	 *
	 * @return the current session identifier
	 */
	public static String getId() {
		WebContext.Session session = WebContext.get().getSession(true);
		// Null only when the web context returns no session even though creation was requested.
		return session != null ? session.getId() : null;
	}

	/**
	 * Build the session cookie, creating the session if necessary
	 *
	 * @return the session cookie
	 */
	public static Cookie getCookie() {
		BootSpringConfiguration configuration  = Component.get(BootSpringConfiguration.class);
		// getId may create the session as a side effect. The id goes into the cookie through
		// encodeId, so it is base64 encoded when that setting is enabled.
		String id = getId();
		Cookie cookie = new Cookie(configuration.getSessionCookieName(), id != null ? encodeId(id) : null);
		cookie.setPath(configuration.getSessionCookiePath());
		cookie.setHttpOnly(configuration.isSessionCookieHttpOnly());
		return cookie;
	}

	/**
	 * Encode a session id with base64 if the session cookie base64 setting is enabled
	 *
	 * @param id the session id to encode
	 * @return the encoded session id or id as is if base64 encoding is not enabled
	 */
	public static String encodeId(@NonNull String id) {
		return Component.get(BootSpringConfiguration.class).isSessionCookieBase64() ? new Base64Encoder().encodeString(id) : id;
	}

	/**
	 * Synchronize a block of code using the current HTTP session
	 *
	 * @param operation the operation to execute synchronized with the current HTTP session
	 * @return the value returned by the operation
	 * @param <T> the type of value returned by the operation
	 * @param <E> the type of exception thrown by the operation
	 * @throws E if the operation throws it
	 */
	public static <T, E extends Exception> T synchronize(UnsafeSupplier<T, E> operation) throws E {
		// The cast requires a servlet-backed context such as JakartaWebContext. Passing true means
		// a session is created if none exists.
		HttpSession session = (HttpSession) WebContext.get().getSession(true).unwrap();
		// Spring returns the registered session mutex attribute if present, otherwise the session
		// object itself. Requests for the same session block while the operation runs, so it
		// should be short.
		synchronized (WebUtils.getSessionMutex(session)) {
			return operation.get();
		}
	}
}
