/*
 * Adapts one servlet request and response pair to the WebContext abstraction. The constructor
 * wraps each in a private adapter, and the context-level methods get back to the raw
 * HttpServletRequest through the request adapter's unwrap(). The root URL is built from the
 * request URL, the request URI and the context path. Sessions are wrapped on demand, and cookies
 * are converted from java.net.HttpCookie to servlet cookies before they are added to the response.
 */
package fr.valnoren.boot.spring.web;

import fr.valnoren.boot.web.WebContext;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.Principal;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * <p>
 * A servlet-based {@linkplain WebContext servlet context} adapter.
 * </p>
 */
@Getter
public class JakartaWebContext implements WebContext {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URL getRootUrl() {
		// The cast holds because the constructor always stores a RequestAdapter, whose unwrap()
		// returns the HttpServletRequest.
		final var request = (HttpServletRequest) getRequest().unwrap();
		final var requestUrl = request.getRequestURL().toString();

		try {
			return new URI(
					requestUrl.substring(
							0,
							requestUrl.length() - request.getRequestURI().length())
					+ getContextPath()).toURL();
		} catch (final URISyntaxException | MalformedURLException ex) {
			// The checked URI and URL exceptions are rethrown unchecked, so the method keeps the
			// interface signature.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContextPath() {
		return ((HttpServletRequest) getRequest().unwrap()).getContextPath();
	}

	/**
	 * @param create Specifies if a session must be created if there is none.
	 * @return The session.
	 */
	@Override
	public WebContext.Session getSession(final boolean create) {
		final var delegate = ((HttpServletRequest) getRequest().unwrap()).getSession(create);
		// When create is false and no session exists, the servlet request returns null. That null
		// is passed on as is rather than wrapped.
		return delegate != null ? new SessionAdapter(delegate) : null;
	}

	/**
	 * <p>
	 * Returns {@linkplain Principal security context principal} of the current request.
	 * </p>
	 *
	 * @return The {@linkplain Principal security context principal} of the current request.
	 */
	public Principal getUserPrincipal() {
		return ((HttpServletRequest) getRequest().unwrap()).getUserPrincipal();
	}

	/**
	 * Both fields are set once in the constructor and exposed through Lombok getters, which the
	 * methods above use.
	 */
	private final WebContext.Request request;
	private final WebContext.Response response;

	/**
	 * Instantiates a servlet-based web context.
	 *
	 * @param request The servlet request.
	 * @param response The servlet response.
	 */
	public JakartaWebContext(
			final HttpServletRequest request, final HttpServletResponse response) {
		this.request = new RequestAdapter(request);
		this.response = new ResponseAdapter(response);
	}

	@RequiredArgsConstructor
	private static class RequestAdapter implements WebContext.Request {

		public String getServletPath() {
			return delegate.getServletPath();
		}

		public String getURI() {
			return delegate.getRequestURI();
		}

		public String getQueryString() {
			return delegate.getQueryString();
		}

		public String getParameter(final String name) {
			return delegate.getParameter(name);
		}

		public String getHeader(final String name) {
			return delegate.getHeader(name);
		}

		@NonNull
		private final HttpServletRequest delegate;

		@Override
		public Object unwrap() { return delegate; }
	};

	@RequiredArgsConstructor
	private static class ResponseAdapter implements WebContext.Response {

		public String getHeader(final String name) {
			return delegate.getHeader(name);
		}

		public void setHeader(final String name, final String value) {
			delegate.setHeader(name, value);
		}

		public void addCookie(final HttpCookie cookie) {
			delegate.addCookie(toServletCookie(cookie));
		}

		public OutputStream getOutputStream() throws IOException {
			return delegate.getOutputStream();
		}

		@NonNull
		private final HttpServletResponse delegate;

		@Override
		public Object unwrap() {
			return delegate;
		}

		/**
		 * Name and value are always copied. Domain and path are set only when present, so the
		 * servlet defaults apply otherwise.
		 */
		private Cookie toServletCookie(final HttpCookie self) {
			final var cookie = new Cookie(self.getName(), self.getValue());

			final var domain = self.getDomain();
			if (domain != null) {
				cookie.setDomain(domain);
			}

			final var path = self.getPath();
			if (path != null) {
				cookie.setPath(path);
			}

			// A max age of -1, the HttpCookie default, keeps the same meaning on the servlet side:
			// the cookie lasts for the browser session.
			cookie.setMaxAge((int) self.getMaxAge());
			cookie.setHttpOnly(self.isHttpOnly());
			cookie.setSecure(self.getSecure());

			return cookie;
		}
	}

	@RequiredArgsConstructor
	private static class SessionAdapter implements WebContext.Session {

		@Override
		public String getId() {
			return delegate.getId();
		}

		public List<String> getAttributeNames() {
			// Collections.list drains the enumeration into a new list.
			return Collections.list(delegate.getAttributeNames());
		}

		public Object getAttribute(final String name) {
			return delegate.getAttribute(name);
		}

		public void setAttribute(final String name, final Object value) {
			delegate.setAttribute(name, value);
		}

		@NonNull
		private final HttpSession delegate;

		@Override
		public Object unwrap() { return delegate; }
	}
}
