package fr.valnoren.boot.ui.event;

import fr.valnoren.boot.event.EventHandler;

/**
 * Handle a click event fired on a component.
 */

@FunctionalInterface
public interface ClickEventHandler extends EventHandler
{
	/**
	 * Called when a click event is fired.
	 *
	 * @param event
	 */
	void onClick(ClickEvent event);
}
