/*
 * Base for events: a subclass names its Type key and calls its handler in dispatch, and cancel
 * sets a flag that stops further dispatch.
 */
package fr.valnoren.boot.event;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public abstract class Event<H extends EventHandler> {

	protected abstract Type<H> getType();

	protected abstract void dispatch(H handler);

	private boolean cancelled;

	public void cancel() {
		this.cancelled = true;
	}

	public static final class Type<H> implements Serializable {

		private static final long serialVersionUID = 1L;

	}

}
