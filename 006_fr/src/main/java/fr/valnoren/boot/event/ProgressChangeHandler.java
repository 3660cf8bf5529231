/*
 * Handler type whose single callback receives each ProgressChangeEvent dispatched to it.
 */
package fr.valnoren.boot.event;

public interface ProgressChangeHandler extends EventHandler {

	public void onProgressChange(ProgressChangeEvent event);

}
