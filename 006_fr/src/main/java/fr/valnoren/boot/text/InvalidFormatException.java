package fr.valnoren.boot.text;

import lombok.Getter;

/**
 * Thrown when a text does not have the format of the type it should hold, for instance a version
 * or a duration.
 */
@Getter
public class InvalidFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The name of the expected type, for example "version".
     */
    private final String typeName;

    private final String value;

    public InvalidFormatException(String typeName, String value) {
        super(String.format("Invalid %s format: \"%s\".", typeName, value));
        this.typeName = typeName;
        this.value = value;
    }
}
