package fr.valnoren.boot.security;

/**
 * Represents a {@code security token}.
 */
public interface SecurityToken {
    /**
     * Gets the value.
     *
     * @return The value.
     */
    String getValue();
}
