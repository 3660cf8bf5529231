package fr.valnoren.boot.functional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * A result is an error exactly when exception is non-null. error() refuses null, so of(null) is a
 * present result holding null.
 */
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
@EqualsAndHashCode
@ToString
public final class Result<T, E extends Exception> implements Serializable {

	// Creates an instance

	private static final long serialVersionUID = 1902740780031180999L;

	public static <T, E extends Exception> Result<T, E> of(final T value) {
		return new Result<>(value, null);
	}

	public static <T, E extends Exception> Result<T, E> error(@NonNull final E ex) {
		return new Result<>(null, ex);
	}

	public static <T, E extends Exception> Result<T, E> of(final UnsafeSupplier<T, E> supplier) {
		return lift(supplier).get();
	}

	/**
	 * Every Exception is caught, unchecked ones included, and stored through an unchecked cast to
	 * E.
	 */
	@SuppressWarnings("unchecked")
	public static <T, E extends Exception> Supplier<Result<T, E>> lift(final UnsafeSupplier<T, E> supplier) {
		return () -> {
			try {
				return of(supplier.get());
			} catch (final Exception ex) {
				return error((E) ex);
			}
		};
	}

	/**
	 * The first error wins. [of(1), of(2)] gives of([1, 2]), [of(1), error(x), error(y)] gives
	 * error(x), and an empty list gives of([]).
	 */
	public static <T, E extends Exception> Result<List<T>, E> traverse(final List<Result<T, E>> results) {
		// The accumulator mutates the identity's list and the combiner keeps only b, so this
		// relies on a sequential stream.
		return results.stream().reduce(of(new ArrayList<>()), (acc, r) -> {
			if (acc.isError()) {
				return acc;
			}
			if (r.isError()) {
				return error(r.exception);
			}
			acc.value.add(r.value);
			return acc;
		}, (a, b) -> b);
	}

	private final T value;
	private final E exception;

	// Checks if value is of error; get throws if it is

	public boolean isPresent() {
		return this.exception == null;
	}

	public boolean isError() {
		return !this.isPresent();
	}

	/**
	 * The error is wrapped in Rethrowable, and unwrap can recover the original exception.
	 */
	public T get() {
		if (this.isError()) {
			throw new Rethrowable(this.exception);
		}
		return this.value;
	}

	// Returns wrapped value if of success, other value if of error

	public T orElse(final T other) {
		return !this.isError() ? this.value : other;
	}

	/** If result is of error, it will pass exception to the otherSupplier, otherwise, returns the value. */
	public T orElseGet(final Function<E, T> otherSupplier) {
		return this.isError() ? otherSupplier.apply(this.exception) : this.value;
	}

	/**
	 * If value is of success, returns the wrapped value, otherwise, throws
	 * an exception produced by the {@code errorMapper}.
	 * <p>
	 * Note: a method reference to an exception constructor taking the cause as its argument can be used as the mapper. For example,
	 * {@code IllegalStateException::new}
	 * 
	 * @param errorMapper the error mapper function to create an exception to be thrown, must not be {@code null}.
	 * @return the wrapped value
	 * @see Optional#orElseThrow(Supplier)
	 */
	public <E1 extends Exception> T orElseThrow(@NonNull final Function<E, E1> errorMapper) throws E1 {
		if (this.isError()) {
			throw errorMapper.apply(this.exception);
		}
		return this.value;
	}

	/**
	 * With the identity mapper, the stored exception itself is thrown.
	 */
	public T orElseThrow() throws E {
		return this.orElseThrow(Function.identity());
	}

	/**
	 * @param consumer is an action to execute on the contained value, must not be {@code null}.
	 * @see Optional#isPresent()
	 * @see Optional#ifPresent(Consumer)
	 */
	public void ifPresent(@NonNull final Consumer<? super T> consumer) {
		// This checks the value rather than the error, so of(null) never calls the consumer.
		if (this.value != null) {
			consumer.accept(this.value);
		}
	}

	/**
	 * The mapper runs only on success. A null it returns yields a present result.
	 */
	public <U> Result<U, E> map(final Function<? super T, ? extends U> mapper) {
		return !this.isError() ? of(mapper.apply(this.value)) : error(this.exception);
	}

	/**
	 * Converts to {@link Optional}.
	 * Returns Optional.empty() if the {@link Result} is of error or if the value is {@code null}.
	 * 
	 * @return an Optional of value
	 * @see Optional#ofNullable(Object)
	 */
	public Optional<T> toOptional() {
		return !this.isError() ? Optional.ofNullable(this.value) : Optional.empty();
	}
}
