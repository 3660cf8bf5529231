/*
 * Caches the first non-null value of the wrapped supplier; a null result or a thrown exception
 * leaves nothing cached, so the next get calls the supplier again.
 */
package fr.valnoren.boot.functional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class Lazy<T, E extends Exception> implements UnsafeSupplier<T, E> {

	@NonNull
	private final UnsafeSupplier<T, E> unsafeSupplier;

	private T value;

	@Override
	public T get() throws E {
		if (this.value == null) {
			this.value = this.unsafeSupplier.get();
		}
		return this.value;
	}

}
