package fr.valnoren.boot.ui.event;

import fr.valnoren.boot.event.EventHandler;

/**
 * Handle a selection change event on a component.
 */
@FunctionalInterface
public interface SelectionChangeEventHandler extends EventHandler
{
	/**
	 * Called when a selection change event is fired.
	 *
	 * @param event
	 */
	void onSelectionChange(SelectionChangeEvent event);
}
