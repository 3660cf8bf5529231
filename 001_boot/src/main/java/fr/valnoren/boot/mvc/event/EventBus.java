package fr.valnoren.boot.mvc.event;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;

/**
 * Cette classe est le bus des évènements.
 *
 * @param <T>
 *            le type de l'évènement.
 */
@RequiredArgsConstructor
public class EventBus<T> {

	/**
	 * Lombok makes the generated constructor reject a null publisher.
	 */
	@NonNull
	private final ApplicationEventPublisher delegate;

	/**
	 * Propager l'évènement.
	 * 
	 * @param event
	 *            l'évènement à propager.
	 */
	public void postEvent(@NonNull final T event) {
		// Spring wraps an event that is not a Spring ApplicationEvent in a PayloadApplicationEvent
		// before dispatching it.
		delegate.publishEvent(event);
	}

}
