/*
 * Declares one no-argument start operation for implementers to define.
 */
package fr.valnoren.boot.util;

public interface Startable {

    void start();

}
