/*
 * Gives named objects a name field ID and static helpers that match elements by exact,
 * case-sensitive name.
 */
package fr.valnoren.boot.identity;

import fr.valnoren.boot.util.Streams;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public interface Nameable {

    String NAME_FIELD_ID = "name";

    String getName();

    static <T extends Nameable> List<T> findAll(@NonNull final String name, @NonNull final Iterable<T> iterable) {
        // Keeps every match in iteration order, while find below returns only the first, or an
        // empty Optional when none match.
        return Streams.toList(Streams.of(iterable).filter(i -> name.equals(i.getName())));
    }

    static <T extends Nameable> Optional<T> find(@NonNull final String name, @NonNull final Iterable<T> iterable) {
        return Streams.of(iterable).filter(i -> name.equals(i.getName())).findFirst();
    }

}
