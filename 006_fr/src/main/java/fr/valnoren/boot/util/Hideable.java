/*
 * Lets an object report whether it is visible.
 */
package fr.valnoren.boot.util;

public interface Hideable {

    boolean isVisible();

}
