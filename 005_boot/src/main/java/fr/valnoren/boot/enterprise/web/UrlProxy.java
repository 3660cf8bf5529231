/*
 * Declares a contract that turns a URL string into a proxied one valid for a given expiration
 * delay, failing with its own checked exception. Client adds a java.net.URL overload built on the
 * string form; Service adds nothing.
 */
package fr.valnoren.boot.enterprise.web;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public interface UrlProxy {

	String proxify(String url, long expirationDelay) throws Exception;

	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = 8732680520984084906L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}

		public Exception(String message) {
			super(message);
		}

	}

	public static interface Client extends UrlProxy {

		default URL proxify(URL url, long expirationDelay) throws Exception {
			try {
				// The proxify result is already an absolute URL.
				return new URI(proxify(url.toString(), expirationDelay)).toURL();
			} catch (MalformedURLException | URISyntaxException ex) {
				// A malformed proxify result surfaces as an unchecked error rather than as
				// UrlProxy.Exception.
				throw new IllegalStateException(ex);
			}
		}

	}

	public static interface Service extends UrlProxy {
	}

}
