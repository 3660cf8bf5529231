/*
 * Keeps handler lists keyed by event Type and calls them in registration order when an event
 * fires, stopping once a handler cancels the event.
 */
package fr.valnoren.boot.event;

import fr.valnoren.boot.util.Registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class EventManager {

	private final Map<Event.Type<? extends EventHandler>, List<EventHandler>> handlerMap = new HashMap<>(3);

	public <H extends EventHandler> Registration addHandler(@NonNull final Event.Type<H> type, @NonNull final H handler) {
		final List<EventHandler> handlers = this.handlerMap.computeIfAbsent(type, k -> new ArrayList<>(5));
		handlers.add(handler);
		// The returned Registration removes from this same list object, so once removeHandlers
		// drops that list from the map, it no longer affects later registrations.
		return () -> handlers.remove(handler);
	}

	public <H extends EventHandler> boolean removeHandler(@NonNull final Event.Type<H> type, @NonNull final H handler) {
		final List<EventHandler> handlers = this.handlerMap.get(type);
		if (handlers == null) {
			return false;
		}
		return handlers.remove(handler);
	}

	public <H extends EventHandler> void removeHandlers(@NonNull final Event.Type<H> type) {
		this.handlerMap.remove(type);
	}

	@SuppressWarnings("unchecked")
	public <H extends EventHandler> void fireEvent(@NonNull final Event<H> event) {
		final List<EventHandler> handlers = this.handlerMap.get(event.getType());
		if (handlers == null) {
			return;
		}
		for (final EventHandler handler : handlers) {
			event.dispatch((H) handler);
			// Cancellation is checked after each handler, so the handler that cancels still runs
			// and only the later ones are skipped.
			if (event.isCancelled()) {
				return;
			}
		}
	}
}
