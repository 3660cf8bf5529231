package fr.valnoren.boot.serialization.jackson;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * An interface to be implemented by classes to be serialized with Jackson which supports expose their type as a JSON
 * property.
 */
@JsonPropertyOrder("@type")
public interface JacksonTypedObject {

  /**
   * The class name prefix to remove from simple class name.
   */
  String PREFIX = "Json";

  /**
   * Returns the object type.<br>
   * This type is the class name without it's {@link #PREFIX}, if by chance it have one.
   * 
   * @return The object type.
   */
  @JsonProperty("@type")
  default String getJsonType() {
    // Anonymous classes have an empty simple name, so they yield an empty type.
    String className = getClass().getSimpleName();
    // JsonInvoice gives "Invoice" and Invoice stays "Invoice"; a class named exactly Json gives an
    // empty string.
    return className.startsWith(PREFIX) ? className.substring(PREFIX.length()) : className;
  }
}
