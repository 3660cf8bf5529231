/*
 * Read side of a bean accessor: returns a value taken from the given object.
 */
package fr.valnoren.boot.reflection;

public interface BeanGetter extends BeanAccessor {

	Object getValue(Object obj);
}
