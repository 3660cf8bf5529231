/*
 * Holds shared empty arrays and an element-by-element array comparison that takes its equality
 * test as a parameter.
 */
package fr.valnoren.boot.util;

import java.util.function.BiPredicate;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Arrays {

    public static final Object[] EMPTY_OBJECT = new Object[0];

    public static final String[] EMPTY_STRING = new String[0];

    /**
     * A length mismatch is rejected at once, and the first failing index pair ends the loop. Two
     * empty arrays are equal.
     */
    public static <T> boolean equals(@NonNull T[] self, @NonNull T[] array, BiPredicate<T, T> equality) {
        if (self.length != array.length) {
            return false;
        }
        for (int i = 0; i < self.length; i++) {
            if (!equality.test(self[i], array[i])) {
                return false;
            }
        }
        return true;
    }

}
