package fr.valnoren.boot.identity;

/**
 * Indicates that an object can be presented in a normalized form.
 */
public interface Normalizable<T> {

    /**
     * Get the normalized form of an object.
     *
     * @return Normalized form of the object.
     */
    T normalize();

}
