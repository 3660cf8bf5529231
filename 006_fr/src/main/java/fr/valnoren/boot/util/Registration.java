/*
 * Single-method callback, usable as a lambda, that performs a removal when invoked.
 */
package fr.valnoren.boot.util;

@FunctionalInterface
public interface Registration {

    void remove();

}
