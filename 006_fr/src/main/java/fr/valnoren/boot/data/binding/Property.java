/*
 * A named, resettable value whose setValue reports whether the stored value actually changed.
 */
package fr.valnoren.boot.data.binding;

import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.util.Resettable;

public interface Property<T> extends Identifiable, Resettable
{
	boolean hasValueChanged();

	T getValue();

	boolean setValue(T value);
}
