package fr.valnoren.boot.identity;

import fr.valnoren.boot.util.Streams;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

/**
 * Indicates that an object can be uniquely identified by an UID.
 **/
public interface UniquelyIdentifiable<T extends Serializable> {

    /**
     * UID field ID.
     */
    String UID_FIELD_ID = "uid";

    /**
     * Gets UID.
     *
     * @return UID.
     */
    T getUid();

    /**
     * Search in a list of uniquely identifiable elements by their UIDs.
     *
     * @param uid      Element UID to be searched.
     * @param iterable List to be searched in.
     * @param <T>      Type of element UIDs to be searched in.
     * @param <U>      Type of the elements to be searched in.
     * @return Found elements.
     */
    static <T extends Serializable, U extends UniquelyIdentifiable<T>> Optional<U> find(@NonNull final T uid,
            @NonNull final Iterable<U> iterable) {
        // The search stops at the first match. Elements with a null UID never match.
        return Streams.of(iterable).filter(i -> uid.equals(i.getUid())).findFirst();
    }

    /**
     * Generates a long identifier from a string.
     *
     * @param value String to generate the integer from.
     * @return Long identifier.
     */
    static long generateLong(@NonNull final String value) {
        // These are the top 64 bits of an MD5 name-based UUID, including fixed version bits.
        // Math.abs leaves Long.MIN_VALUE negative, so the result is not always non-negative.
        return Math.abs(UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
    }

}
