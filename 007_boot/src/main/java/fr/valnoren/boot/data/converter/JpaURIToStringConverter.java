package fr.valnoren.boot.data.converter;

import java.net.URI;

/**
 * URI converter for JPA entities.
 * Must be annotated with {@code jakarta.persistence.Converter(autoApply = ???)}.
 */
public class JpaURIToStringConverter extends JpaAbstractToStringConverter<URI> {
    /**
     * Creates a new converter
     */
    public JpaURIToStringConverter() {
        // Reverses URI.toString; a malformed column value makes new URI throw URISyntaxException.
        super(path -> new URI(path));
    }
}
