/*
 * Declares a type that produces objects of T; it has no methods.
 */
package fr.valnoren.boot.util;

public interface ObjectFactory<T> {

}
