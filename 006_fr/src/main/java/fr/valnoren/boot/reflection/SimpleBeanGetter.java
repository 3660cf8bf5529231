/*
 * Wraps a reflected no-argument method as a BeanGetter. Its id is the method name, such as getName
 * rather than name, and getValue invokes the method on the given object.
 */
package fr.valnoren.boot.reflection;

import fr.valnoren.boot.functional.Result;

import java.lang.reflect.Method;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SimpleBeanGetter implements BeanGetter {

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
		return delegate.getReturnType();
	}

	@Override
	public Object getValue(Object obj) {
		// obj is the invocation target and no arguments are passed.
		return Result.of(() -> delegate.invoke(obj)).get();
	}

}
