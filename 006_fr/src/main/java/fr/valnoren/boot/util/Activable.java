/*
 * Lets an object report and change whether it is active.
 */
package fr.valnoren.boot.util;

public interface Activable {

    boolean isActive();

    void setActive(boolean active);

}
