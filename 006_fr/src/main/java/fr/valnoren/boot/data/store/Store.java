/*
 * Combines reading and writing of one value into one store type.
 */
package fr.valnoren.boot.data.store;

public interface Store<T> extends ReadableStore<T>, WritableStore<T> {}
