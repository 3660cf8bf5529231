package fr.valnoren.boot.identity;

import java.io.Serializable;
import java.time.Instant;

/**
 * An identifiable object that leaves traces able to identify its origin and helps to define its time position.
 * <p>
 * For some immutable objects, the origin can be a simple text, allowing flexible use by the author's code.
 */
public interface Trackable extends Sourceable, Identifiable, Serializable {

    /**
     * Timestamp field ID.
     */
    String TIMESTAMP_FIELD_ID = "timestamp";

    /**
     * Gets the timestamp.
     *
     * @return Timestamp.
     */
    Instant getTimestamp();

}
