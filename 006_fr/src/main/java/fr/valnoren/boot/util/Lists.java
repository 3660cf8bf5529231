/*
 * List helpers. The add and concat methods copy into a new ArrayList wrapped read-only and leave
 * the input unchanged, while the remove methods return subList views.
 */
package fr.valnoren.boot.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Lists {

    /**
     * The result is a read-only view backed by the elements array, so later writes to that array
     * show through the list.
     */
    @SafeVarargs
    public static <T> List<T> of(T... elements) {
        return Collections.unmodifiableList(java.util.Arrays.asList(elements));
    }

    /**
     * Out-of-range indexes, negative ones included, give empty. A null element also gives empty,
     * so empty does not prove the index was bad.
     */
    public static <T> Optional<T> tryGet(@NonNull List<T> self, int index) {
        return (index >= 0 && index < self.size()) ? Optional.ofNullable(self.get(index)) : Optional.empty();
    }

    /**
     * The capacity is set to size + 1 so the copy never has to grow, and e is placed ahead of
     * every element of self.
     */
    public static <T> List<T> addFirst(@NonNull List<T> self, T e) {
        List<T> result = new ArrayList<>(self.size() + 1);
        result.add(e);
        result.addAll(self);
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns a view over self, not a copy. An empty list is returned as is.
     */
    public static <T> List<T> removeFirst(@NonNull List<T> self) {
        return !self.isEmpty() ? self.subList(1, self.size()) : self;
    }

    public static <T> List<T> addLast(@NonNull List<T> self, T e) {
        List<T> result = new ArrayList<>(self.size() + 1);
        result.addAll(self);
        result.add(e);
        return Collections.unmodifiableList(result);
    }

    public static <T> List<T> removeLast(@NonNull List<T> self) {
        return !self.isEmpty() ? self.subList(0, self.size() - 1) : self;
    }

    public static <T> List<T> concat(@NonNull List<T> self, @NonNull List<T> list) {
        List<T> result = new ArrayList<>(self.size() + list.size());
        result.addAll(self);
        result.addAll(list);
        return Collections.unmodifiableList(result);
    }

}
