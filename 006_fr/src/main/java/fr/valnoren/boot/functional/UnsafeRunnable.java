/*
 * Runnable allowed to throw a checked exception; toRunnable wraps it so that any Exception,
 * checked or not, is rethrown as a Rethrowable.
 */
package fr.valnoren.boot.functional;

import lombok.NonNull;

@FunctionalInterface
public interface UnsafeRunnable<E extends Exception> {

	public static <E extends Exception> Runnable toRunnable(@NonNull final UnsafeRunnable<E> self) {
		return self.toRunnable();
	}

	public void run() throws E;

	default Runnable toRunnable() {
		return () -> {
			try {
				this.run();
			} catch (final Exception ex) {
				throw new Rethrowable(ex);
			}
		};
	}
}
