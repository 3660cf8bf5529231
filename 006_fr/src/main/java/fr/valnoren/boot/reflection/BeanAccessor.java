package fr.valnoren.boot.reflection;

import fr.valnoren.boot.identity.Identifiable;

/**
 * Base of BeanGetter and BeanSetter, which read or write a value of getValueType() on an object of
 * getObjectType().
 */
public interface BeanAccessor extends Identifiable {

	/**
	 * Returns the type of the object upon which this accessor operates.
	 *
	 * @return the type of the object upon which this accessor operates.
	 */
	Class<?> getObjectType();

	/**
	 * Returns the expected type of the value managed by this accessor.
	 *
	 * @return the expected type of the value managed by this accessor.
	 */
	Class<?> getValueType();
}
