/*
 * Post-back event for a component click. getType returns the shared TYPE key under which
 * ClickEventHandler instances are filed, and dispatch hands the event to one handler by calling
 * its onClick method.
 */
package fr.valnoren.boot.ui.event;

import fr.valnoren.boot.event.Event;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Event fired when a component is clicked.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ClickEvent extends PostBackEvent<ClickEventHandler>
{
	private static final long serialVersionUID = -6408839152187064371L;

	/**
	 * Click event identifier.
	 */
	public static final Event.Type<ClickEventHandler> TYPE = new Event.Type<>();

	@Override
	protected Event.Type<ClickEventHandler> getType()
	{
		return TYPE;
	}

	@Override
	protected void dispatch(ClickEventHandler handler)
	{
		handler.onClick(this);
	}
}
