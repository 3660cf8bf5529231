/*
 * Jackson converter that writes any value as its toString result, or as "" when null.
 */
package fr.valnoren.boot.spring.serialization.jackson.converter;

import com.fasterxml.jackson.databind.util.StdConverter;

public class ToStringConverter extends StdConverter<Object, String> {

    @Override
    public String convert(Object value) {
        return value != null ? value.toString() : "";
    }
}
