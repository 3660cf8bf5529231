/*
 * Holds parameters read once, when built, from the current request's query string, with values set
 * in memory through the superclass layered on top: a name known in memory wins, otherwise the
 * query-string source answers.
 */
package fr.valnoren.boot.mvc.util;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.configuration.InMemoryParameterContext;
import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.ui.util.Links;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.util.Sets;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.WebContext;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Cette classe est le contexte d'URL des paramètres de l'application.
 */
public class UrlParameterContext extends InMemoryParameterContext {

	private final Set<String> names;

	private final ParameterSource source;

	/**
	 * Construire le contexte d'URL.
	 */
	public UrlParameterContext() {
		final String queryString = WebContext.get().getRequest().getQueryString();

		// An absent or empty query string gives an empty map, so both the names and the source
		// start empty.
		final MultiValueMap<String, String> map = !Strings.isNullOrEmpty(queryString) ? Urls.fromEncodedData(queryString)
				: MultiValueMap.empty();

		this.names = new HashSet<>(map.keySet());
		this.source = Links.toParameterSource(map);
	}

	@Override
	public Set<String> getParameterNames() {
		// Names from memory and from the URL are merged, and any whose resolved value is null is
		// dropped.
		return Sets.union(super.getParameterNames(), this.names).stream()
				.filter(name -> this.getParameterValue(name) != null)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameterValue(final String name, final Class<T> type, final T defaultValue) {
		// Any name known in memory hides the URL value of the same name; that value is read as
		// Object and then cast to T.
		return super.getParameterNames().contains(name)
				? (T) super.getParameterValue(name, Object.class, defaultValue)
				: this.source.getParameterValue(name, type, defaultValue);
	}

	/**
	 * Générer l'ensemble des paramètres d'URL.
	 * 
	 * @return l'ensemble des paramètres d'URL généré.
	 */
	public MultiValueMap<String, String> toParameterMap() {
		return Links.toParameterMap(this);
	}

}
