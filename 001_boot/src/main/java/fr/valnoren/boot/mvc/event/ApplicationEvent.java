package fr.valnoren.boot.mvc.event;

import fr.valnoren.boot.ui.event.DispatchableEvent;

/**
 * Cette classe est la super-classe de tous les évènements déclenchés lors de l'utilisation du framework.
 */
public abstract class ApplicationEvent implements DispatchableEvent {

	/**
	 * Pinned so serialized events still match this class after it is recompiled.
	 */
	private static final long serialVersionUID = 9196408564383933071L;

}
