/*
 * Exposes the current web request's query string as named string parameters, decoded once in the
 * constructor and then looked up by name.
 */
package fr.valnoren.boot.mvc.util;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.WebContext;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

public class RequestQueryParameterSource implements ParameterSource<String> {
    private final Map<String, String> map;

    public Set<String> getParameterNames() {
	return map.keySet();
    }

    @Override
    public String getParameterValue(@NonNull final String name, @NonNull final Type type) {
	// The requested type is ignored; the decoded string is returned as is.
	return map.get(name);
    }

    public RequestQueryParameterSource() {
	final String queryString = Component.get(WebContext.class).getRequest().getQueryString();
	// A null or empty query string gives an empty map rather than being decoded.
	map = !Strings.isNullOrEmpty(queryString) ? Urls.fromEncodedData(queryString) : Collections.emptyMap();
    }
}
