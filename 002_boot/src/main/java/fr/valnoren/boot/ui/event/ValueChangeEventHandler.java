package fr.valnoren.boot.ui.event;

import fr.valnoren.boot.event.EventHandler;

/**
 * Handle a value change event on a component.
 *
 * @param <T>
 *            Type of the value
 */
@FunctionalInterface
public interface ValueChangeEventHandler<T> extends EventHandler
{
	/**
	 * Called when a value change event is fired.
	 *
	 * @param event
	 */
	void onValueChange(ValueChangeEvent<T> event);
}
