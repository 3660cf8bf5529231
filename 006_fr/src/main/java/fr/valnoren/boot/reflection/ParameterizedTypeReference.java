/*
 * Holds a java.lang.reflect.Type, given directly, built from a raw type and type arguments, or
 * captured from the type argument of an anonymous subclass.
 */
package fr.valnoren.boot.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ParameterizedTypeReference<T> {

	public static <T> ParameterizedTypeReference<T> forType(Type type) {
		return new ParameterizedTypeReference<>(type);
	}

	public static <T> ParameterizedTypeReference<T> forGenericType(Type rawType, Type... typeArguments) {
		return new ParameterizedTypeReference<>(new SyntheticParameterizedType(rawType, typeArguments));
	}

	@NonNull
	@Getter
	private final Type type;

	/**
	 * Meant for direct anonymous subclasses such as new ParameterizedTypeReference<List<String>>()
	 * {}; a raw or indirect subclass fails the cast.
	 */
	protected ParameterizedTypeReference() {
		ParameterizedType genericSuperclass = (ParameterizedType) this.getClass().getGenericSuperclass();
		this.type = genericSuperclass.getActualTypeArguments()[0];
	}
}
