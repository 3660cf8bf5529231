/*
 * Marker type that every handler registered with EventManager must implement.
 */
package fr.valnoren.boot.event;

import java.util.EventListener;

public interface EventHandler extends EventListener {

}
