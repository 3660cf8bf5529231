/*
 * Represents one named property of a bean. It can be built with explicit getter and setter
 * accessors, or from an id alone and resolved lazily through Reflection on the first read or
 * write, which caches the accessor it finds. The type and capability queries throw until some
 * accessor is present. The id "this" makes reads return the object itself, so a path can start at
 * the root object.
 */
package fr.valnoren.boot.reflection;

import fr.valnoren.boot.functional.Optionals;
import fr.valnoren.boot.text.Formattable;

import java.util.Collection;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
public class BeanField implements Formattable, BeanGetter, BeanSetter {

	@NonNull
	@Getter
	private final String id;

	private BeanGetter getter;

	private BeanSetter setter;

	@Getter
	private boolean resolved;

	@Override
	public Class<?> getObjectType() {
		checkResolved();
		// The object type comes from the getter when one exists, while the value type below
		// prefers the setter.
		return (getter != null ? getter : setter).getObjectType();
	}

	@Override
	public Class<?> getValueType() {
		checkResolved();
		return (setter != null ? setter : getter).getValueType();
	}

	public boolean isReadable() {
		checkResolved();
		return getter != null;
	}

	public boolean isWritable() {
		checkResolved();
		return setter != null;
	}

	public boolean isIndexable() {
		// True for any Collection or Map subtype; like the other queries, it throws while the
		// field is unresolved.
		return Collection.class.isAssignableFrom(getValueType()) || Map.class.isAssignableFrom(getValueType());
	}

	private void checkResolved() {
		if (!resolved) {
			throw new IllegalStateException("Bean field \"" + id + "\" is not resolved yet.");
		}
	}

	public BeanField(@NonNull String id, BeanGetter getter, BeanSetter setter) {
		if (getter == null && setter == null) {
			throw new IllegalStateException("Invalid bean field \"" + id + "\" with no accessors.");
		}
		this.id = id;
		this.getter = getter;
		this.setter = setter;
		this.resolved = true;
	}

	@Override
	public Object getValue(@NonNull Object obj) {
		return !getId().equals(BeanFieldPath.THIS) ? resolveGetter(obj.getClass()).getValue(obj) : obj;
	}

	protected BeanGetter resolveGetter(Class<?> objectType) {
		if (getter == null) {
			// Resolved with the first object's class only; later reads reuse this cached getter
			// whatever class they receive.
			getter = Reflection.findBeanGetter(objectType, id).orElseThrow(() -> new IllegalStateException("Unable to find bean field \"" + id + "\" getter."));
			resolved = true;
		}
		return getter;
	}

	@Override
	public void setValue(@NonNull Object obj, Object value) {
		// A null value passes a null value type to the setter lookup.
		Class<?> valueType = value != null ? value.getClass() : null;
		resolveSetter(obj.getClass(), valueType).setValue(obj, value);
	}

	protected BeanSetter resolveSetter(Class<?> objectType, Class<?> valueType) {
		if (setter == null) {
			// First looks for a setter matching the runtime value type, with a second lookup using
			// a null type as the alternative.
			setter = Optionals.or(Reflection.findBeanSetter(objectType, id, valueType), () -> {
				return Reflection.findBeanSetter(objectType, id, null);
			}).orElseThrow(() -> new IllegalStateException("Unable to find bean field \"" + id + "\" setter."));
			resolved = true;
		}
		return setter;
	}

	@Override
	public String format() {
		return id;
	}
}
