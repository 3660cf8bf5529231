package fr.valnoren.boot.identity;

import fr.valnoren.boot.util.Streams;

import java.util.Optional;

import lombok.NonNull;

/**
 * Indicates that an object can be identified by an ID.
 **/
public interface Identifiable {

    /**
     * ID field ID.
     */
    String ID_FIELD_ID = "id";

    /**
     * Gets ID.
     *
     * @return ID.
     */
    String getId();

    /**
     * Search in a list of identifiable elements by their IDs.
     *
     * @param id       Element ID to be searched.
     * @param iterable List to be searched in.
     * @param <T>      Type of the elements to be searched in.
     * @return Found elements.
     */
    static <T extends Identifiable> Optional<T> find(@NonNull final String id, @NonNull final Iterable<T> iterable) {
        // This returns the first match in iteration order. Elements with a null ID never match,
        // since equals is called on the searched id.
        return Streams.of(iterable).filter(i -> id.equals(i.getId())).findFirst();
    }

}
