/*
 * Builds identifiers from the current epoch time in milliseconds, passed to Strings.padLeft with
 * '0' and a minimum length that defaults to 16.
 */
package fr.valnoren.boot.identity.generator;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.identity.IdGenerator;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TimestampIdGenerator implements IdGenerator {

    public static final int DEFAULT_MINIMUM_LENGTH = 16;

    private final int minimumLength;

    public TimestampIdGenerator() {
        this(DEFAULT_MINIMUM_LENGTH);
    }

    @Override
    public String generateId() {
        // Only the millisecond clock feeds the result, so two calls within one millisecond yield
        // the same id.
        return Strings.padLeft(Long.toString(Instant.now().toEpochMilli()), '0', this.minimumLength);
    }
}
