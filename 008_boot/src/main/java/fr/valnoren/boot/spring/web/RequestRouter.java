package fr.valnoren.boot.spring.web;

import org.springframework.web.bind.annotation.RequestMapping;

/**
 * <p>
 * A component responsible for a set of HTTP request handlers.
 * </p>
 */
public interface RequestRouter {

	/**
	 * <p>
	 * Finds the first {@linkplain RequestMapping request mapping} path (or value, when no path is set) declared on
	 * this router's {@link #getClass() concrete class}.
	 * </p>
	 *
	 * @return The request mapping value, or an empty string if none.
	 */
	@SuppressWarnings("deprecation")
	default String getRequestMapping() {
		var requestMappings = getClass().getAnnotationsByType(RequestMapping.class);
		if (requestMappings.length == 0) { return ""; }
		var requestMapping = requestMappings[0];
		// Path wins over value whenever it is non-empty. Only the first entry is returned, e.g.
		// path {"/a","/b"} gives "/a".
		var paths = requestMapping.path().length != 0 ? requestMapping.path() : requestMapping.value();
		return paths.length != 0 ? paths[0] : "";
	}
}
