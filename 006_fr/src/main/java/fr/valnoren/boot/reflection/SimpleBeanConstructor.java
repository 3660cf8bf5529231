/*
 * Wraps a reflected constructor as a BeanConstructor. newInstance checks the argument count,
 * passes each argument through convertIfNecessary against the matching parameter type, and then
 * invokes the constructor.
 */
package fr.valnoren.boot.reflection;

import fr.valnoren.boot.functional.Result;

import java.lang.reflect.Constructor;
import java.util.stream.IntStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SimpleBeanConstructor implements BeanConstructor, BeanValueConverter {

	@NonNull
	private final Constructor<?> delegate;

	@Override
	public Class<?> getObjectType() {
		return delegate.getDeclaringClass();
	}

	@Override
	public Object newInstance(@NonNull Object... arguments) {
		Class<?>[] parameterTypes = delegate.getParameterTypes();
		// A count mismatch is rejected before any argument is converted or the constructor is
		// called.
		if (parameterTypes.length != arguments.length) {
			throw new IllegalArgumentException("parameterTypes.length != args.length");
		}
		return Result
			.of(() -> delegate.newInstance(IntStream.range(0, parameterTypes.length)
				.mapToObj(i -> convertIfNecessary(arguments[i], parameterTypes[i])).toArray()))
			.get();
	}

}
