package fr.valnoren.boot.util;

import fr.valnoren.boot.functional.UnsafeSupplier;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Utility functions for objects paths.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ObjectPaths {

    /**
     * Try to get a value via a supplier and fallback on a default value if a {@link NullPointerException} is thrown.
     *
     * @param unsafeSupplier the supplier to get the value
     * @param defaultValue the default value to return
     * @param <T> the value type
     * @param <E> the supplier exception type
     * @return the value provides by the supplier ; if a {@link NullPointerException} is thrown, then the default value
     *         is returned.
     * @throws E if the supplier throws an exception,
     *           {@link NullPointerException} excluded.
     */
    public static <T, E extends Exception> T getOrDefault(@NonNull UnsafeSupplier<T, E> unsafeSupplier, T defaultValue) throws E {
        // The Lombok null check runs before this try, so a null supplier throws instead of giving
        // the default.
        try {
            // Any NullPointerException thrown anywhere inside the supplier, even deep in its
            // calls, returns the default. Other exceptions pass through.
            return unsafeSupplier.get();
        } catch (NullPointerException ex) {
            return defaultValue;
        }
    }

    /**
     * Try to get a value via a supplier and <code>null</code> if a {@link NullPointerException} is thrown.
     *
     * @param unsafeSupplier the supplier to get the value
     * @param <T> the value type
     * @param <E> the supplier exception type
     * @return the value provides by the supplier ; <code>null</code> if a {@link NullPointerException}
     *         is thrown.
     * @throws E if the supplier throws an exception,
     *           {@link NullPointerException} excluded.
     */
    public static <T, E extends Exception> T get(UnsafeSupplier<T, E> unsafeSupplier) throws E {
        // A null result and a caught NullPointerException cannot be told apart here.
        return getOrDefault(unsafeSupplier, null);
    }

    /**
     * Try to get a value via a supplier and wrap it by an {@link Optional}.
     *
     * @param unsafeSupplier the supplier to get the value
     * @param <T> the value type
     * @param <E> the supplier exception type
     * @return the value provides by the supplier wrapped in {@link Optional} ; {@link Optional#empty()} if a
     *         {@link NullPointerException} is thrown.
     * @throws E if the supplier throws an exception,
     *           {@link NullPointerException} excluded.
     */
    public static <T, E extends Exception> Optional<T> tryGet(UnsafeSupplier<T, E> unsafeSupplier) throws E {
        // Both a null value and a caught NullPointerException give an empty Optional.
        return Optional.ofNullable(get(unsafeSupplier));
    }

}
