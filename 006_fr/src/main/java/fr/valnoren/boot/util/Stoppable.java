/*
 * Declares one no-argument stop operation for implementers to define.
 */
package fr.valnoren.boot.util;

public interface Stoppable {

    void stop();

}
