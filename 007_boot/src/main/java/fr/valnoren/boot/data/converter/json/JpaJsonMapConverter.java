/*
 * Stores a Map<String, Object> attribute as JSON text through JsonSerializer.
 */
package fr.valnoren.boot.data.converter.json;

import fr.valnoren.boot.data.converter.JpaAbstractTextualConverter;
import fr.valnoren.boot.serialization.JsonSerializer;

import java.util.Map;

import jakarta.persistence.Converter;

/**
 * JSON {@code Map<String, Object>} converter for JPA entities.
 */
@Converter
public class JpaJsonMapConverter extends JpaAbstractTextualConverter<Map<String, Object>> {
    public JpaJsonMapConverter() {
        // Map.class is a raw Class, so it goes through a raw (Class) cast before it can be typed
        // as a Class of the parameterized Map.
        super((Class<? extends Map<String, Object>>) (Class) Map.class,
            new JsonSerializer());
    }
}
