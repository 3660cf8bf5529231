package fr.valnoren.boot.data.converter;

import fr.valnoren.boot.util.Version;

/**
 * {@link Version} converter for JPA entities.
 * Must be annotated with {@code jakarta.persistence.Converter(autoApply = ???)}.
 */
public class JpaVersionToStringConverter extends JpaAbstractToStringConverter<Version> {
    /**
     * Creates a new converter
     */
    public JpaVersionToStringConverter() {
        // Requires Version(String) to parse whatever Version.toString wrote to the column.
        super(version -> new Version(version));
    }
}
