/*
 * Declares one no-argument reset operation for implementers to define.
 */
package fr.valnoren.boot.util;

public interface Resettable {

    void reset();

}
