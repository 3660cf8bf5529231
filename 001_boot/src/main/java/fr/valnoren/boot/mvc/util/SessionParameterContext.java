/*
 * Exposes the HTTP session attributes, reached through WebContext, as application parameters:
 * reads look up the session without creating it and fall back to an empty set or the default
 * value, while writes create the session if needed and raise the change flag that
 * hasParameterChanged reports.
 */
package fr.valnoren.boot.mvc.util;

import fr.valnoren.boot.configuration.ObservableParameterContext;
import fr.valnoren.boot.web.WebContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Cette classe est le contexte de session des paramètres de l'application.
 */
public class SessionParameterContext implements ObservableParameterContext {

	private boolean parameterChanged;

	@Override
	public Set<String> getParameterNames() {
		final WebContext.Session session = this.getSession(false);

		// The names are copied into a new set before being wrapped, so the returned set does not
		// follow later session changes.
		return session != null ? Collections.unmodifiableSet(new HashSet<>(session.getAttributeNames()))
				: Collections.emptySet();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameterValue(final String name, final Class<T> type, final T defaultValue) {
		final WebContext.Session session = this.getSession(false);

		if (session == null) {
			return defaultValue;
		}

		final Object value = session.getAttribute(name);

		// The type argument is not checked, so the stored value is cast to T as it stands.
		return value != null ? (T) value : defaultValue;
	}

	@Override
	public synchronized boolean hasParameterChanged() {
		return parameterChanged;
	}

	@Override
	public synchronized void setParameterValue(final String name, final Object value) {
		this.getSession(true).setAttribute(name, value);

		parameterChanged = true;
	}

	@Override
	public void clearParameters() {
		final WebContext.Session session = this.getSession(false);

		if (session == null) {
			return;
		}

		for (final String name : session.getAttributeNames()) {
			session.setAttribute(name, null);
		}
	}

	private WebContext.Session getSession(final boolean create) {
		return WebContext.get().getSession(create);
	}

}
