package fr.valnoren.boot.ui.event;

import fr.valnoren.boot.event.Event;
import fr.valnoren.boot.event.EventHandler;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Event fired by a UI component, which can be dispatched and serialized.
 *
 * @param <H>
 *            Implemented event handler type
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class ComponentEvent<H extends EventHandler> extends Event<H> implements DispatchableEvent
{
	private static final long serialVersionUID = 4386907125417163742L;
}
