/*
 * Wraps a reflected one-argument method as a BeanSetter. Its id is the method name and its value
 * type is the first parameter type, and setValue converts the value to that type before invoking.
 */
package fr.valnoren.boot.reflection;

import fr.valnoren.boot.functional.Result;

import java.lang.reflect.Method;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SimpleBeanSetter implements BeanSetter, BeanValueConverter {

	@NonNull
	private final Method delegate;

	@Override
	public String getId() {
		return delegate.getName();
	}

	@Override
	public Class<?> getObjectType() {
		return delegate.getDeclaringClass();
	}

	@Override
	public Class<?> getValueType() {
		// The first parameter is the value being set.
		return delegate.getParameters()[0].getType();
	}

	@Override
	public void setValue(@NonNull Object obj, Object value) {
		// A null value skips convertIfNecessary and is passed to the method unchanged.
		Class<?> valueType = value != null ? value.getClass() : null;
		Result.of(() -> delegate.invoke(obj,
				valueType != null ? convertIfNecessary(value, getValueType()) : value)).get();
	}

}
