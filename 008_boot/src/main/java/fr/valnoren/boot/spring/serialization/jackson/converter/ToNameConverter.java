/*
 * Jackson converter that writes a Nameable as its name, or as an empty string when null.
 */
package fr.valnoren.boot.spring.serialization.jackson.converter;

import com.fasterxml.jackson.databind.util.StdConverter;

import fr.valnoren.boot.identity.Nameable;

public class ToNameConverter extends StdConverter<Nameable, String> {

    @Override
    public String convert(Nameable value) {
        return value != null ? value.getName() : "";
    }
}
