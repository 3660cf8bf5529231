/*
 * Commands render themselves as link strings, optionally with multi-valued parameters.
 */
package fr.valnoren.boot.ui;

import fr.valnoren.boot.util.MultiValueMap;

public interface Command {
	
	String toLink(MultiValueMap<String, String> params);

	default String toLink() {
		// Passes null, so every implementation must accept absent parameters.
		return toLink(null);
	}
	
}
