package fr.valnoren.boot.ui.event;

import java.io.Serializable;

/**
 * An event that can be dispatched.
 */
public interface DispatchableEvent extends Serializable
{
}
