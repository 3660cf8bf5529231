package fr.valnoren.boot.data.binding;

/**
 * Defines a contract for binding an instance of T.
 * 
 * @param <T> the type of the object to bind
 */
public interface Bindable<T> {
	// ==================================================================
	public void bind(T object);
	// ==================================================================
}
