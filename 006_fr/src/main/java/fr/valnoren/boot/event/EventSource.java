/*
 * Lets an object expose handler registration by forwarding each call to the EventManager that
 * getEventHandlerManager returns.
 */
package fr.valnoren.boot.event;

import fr.valnoren.boot.util.Registration;

public interface EventSource {

	EventManager getEventHandlerManager();

	default <H extends EventHandler> Registration addHandler(final Event.Type<H> type, final H handler) {
		return getEventHandlerManager().addHandler(type, handler);
	}

	default <H extends EventHandler> void removeHandlers(final Event.Type<H> type) {
		getEventHandlerManager().removeHandlers(type);
	}
}
