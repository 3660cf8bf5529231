/*
 * Declares write access to a single value held by a store.
 */
package fr.valnoren.boot.data.store;

public interface WritableStore<T> {
    void setValue(T value);
}
