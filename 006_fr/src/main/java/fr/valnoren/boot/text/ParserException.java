package fr.valnoren.boot.text;

import lombok.Getter;

/**
 * Thrown when a parser cannot read its input; the message ends with the input position.
 */
@Getter
public class ParserException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The name of the input, null for a string.
     */
    private final String source;

    private final TextPosition position;

    public ParserException(Parser parser, String message) {
        super(message + " " + (parser.getSource() != null ? parser.getSource() + " " : "") + parser.getPosition());
        this.source = parser.getSource();
        this.position = parser.getPosition();
    }
}
