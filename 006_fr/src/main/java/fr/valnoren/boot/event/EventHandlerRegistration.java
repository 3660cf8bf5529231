/*
 * Declares one operation, removeHandler, which takes no arguments and returns nothing.
 */
package fr.valnoren.boot.event;

public interface EventHandlerRegistration
{
	void removeHandler();
}
