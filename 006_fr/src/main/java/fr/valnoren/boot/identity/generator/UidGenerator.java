/*
 * Returns a fresh random version-4 UUID as its 36-character hyphenated string on each call.
 */
package fr.valnoren.boot.identity.generator;

import fr.valnoren.boot.identity.IdGenerator;

import java.util.UUID;

public class UidGenerator implements IdGenerator {

    @Override
    public String generateId() {

        return UUID.randomUUID().toString();
    }
}
