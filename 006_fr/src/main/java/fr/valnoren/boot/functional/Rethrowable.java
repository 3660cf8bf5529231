/*
 * Unchecked wrapper for exceptions thrown out of functional interfaces; unwrap returns the cause
 * when it matches a given type, otherwise rethrows the cause if it is unchecked, otherwise throws
 * this wrapper.
 */
package fr.valnoren.boot.functional;

import java.util.stream.Stream;

import lombok.NonNull;

public class Rethrowable extends RuntimeException {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@SafeVarargs
	public final <E extends Throwable> E unwrap(@NonNull final Class<E>... types) throws E {
		final Throwable cause = this.getCause();
		if (Stream.of(types).anyMatch(type -> type.isInstance(cause))) {
			return (E) cause;
		}
		if (cause instanceof RuntimeException re) {
			throw re;
		}
		throw this;
	}

	public Rethrowable(final Throwable cause) {
		super(cause);
	}
}
