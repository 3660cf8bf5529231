/*
 * Write side of a bean accessor: stores a value into the given object.
 */
package fr.valnoren.boot.reflection;

public interface BeanSetter extends BeanAccessor {

	void setValue(Object obj, Object value);
}
