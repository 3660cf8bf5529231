package fr.valnoren.boot.data.converter;

import java.net.URI;
import java.net.URL;

/**
 * URL converter for JPA entities.
 * Must be annotated with {@code jakarta.persistence.Converter(autoApply = ???)}.
 */
public class JpaURLToStringConverter extends JpaAbstractToStringConverter<URL> {
    /**
     * Creates a new converter
     */
    public JpaURLToStringConverter() {
        // Parsed as a URI first; toURL then fails for a relative URI or an unknown protocol.
        super(path -> new URI(path).toURL());
    }
}
