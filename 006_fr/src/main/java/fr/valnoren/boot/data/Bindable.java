/*
 * Declares a generic contract with one method, bind, that accepts a model of type T.
 */
package fr.valnoren.boot.data;

public interface Bindable<T>
{

	void bind( T model );
}
