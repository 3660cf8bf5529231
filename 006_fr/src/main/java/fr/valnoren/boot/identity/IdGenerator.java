package fr.valnoren.boot.identity;

/**
 * ID generator interface.
 */
public interface IdGenerator {

    /**
     * Generates an ID.
     *
     * @return Generated ID.
     */
    String generateId();

}
