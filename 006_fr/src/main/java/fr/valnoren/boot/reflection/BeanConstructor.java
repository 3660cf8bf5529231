/*
 * Creates instances of its object type from constructor arguments.
 */
package fr.valnoren.boot.reflection;

public interface BeanConstructor {

	Class<?> getObjectType();

	Object newInstance(Object... args);
}
