package fr.valnoren.boot.spring.reflect;

import java.lang.reflect.Type;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Implémentation d'un type générique utilisé par Spring via une réflexion dans une classe native de l'application.
 *
 */
@RequiredArgsConstructor
public class SpringParameterizedTypeReference<T> extends ParameterizedTypeReference<T>  {
	/** Réflexion sur le type paramétré. */
	@NonNull
	private final fr.valnoren.boot.reflection.ParameterizedTypeReference<T> delegate;

	/**
	 * The type recorded by Spring's constructor is only the variable T, so the real type is taken
	 * from the delegate.
	 */
	@Override
	public Type getType() {
		return delegate.getType();
	}
}
