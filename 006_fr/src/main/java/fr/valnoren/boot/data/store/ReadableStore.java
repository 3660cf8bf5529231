/*
 * Declares read access to a single value held by a store.
 */
package fr.valnoren.boot.data.store;

public interface ReadableStore<T> {
    T getValue();
}
