package fr.valnoren.boot.security.cert;

import fr.valnoren.boot.identity.Aliasable;

/**
 * Represents a key store entry.
 */
public interface KeyStoreEntry extends Aliasable {
}
