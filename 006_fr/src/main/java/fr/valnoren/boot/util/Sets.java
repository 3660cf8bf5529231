package fr.valnoren.boot.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helpers that return new read-only sets keeping insertion order.
 */
@UtilityClass
public class Sets {

    @SafeVarargs
    public static <T> Set<T> of(@NonNull final T... elements) {
        // Duplicates are dropped and null is allowed, unlike Set.of.
        final Set<T> result = new LinkedHashSet<>(elements.length);
        Collections.addAll(result, elements);
        return Collections.unmodifiableSet(result);
    }

    public static <T> Set<T> union(@NonNull final Set<? extends T> self, @NonNull final Set<? extends T> set) {
        // The elements of self come first, then those of set that self lacks.
        final Set<T> result = new LinkedHashSet<>(self);
        result.addAll(set);
        return Collections.unmodifiableSet(result);
    }

}
