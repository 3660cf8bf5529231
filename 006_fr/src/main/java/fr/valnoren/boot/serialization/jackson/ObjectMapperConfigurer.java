package fr.valnoren.boot.serialization.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import fr.valnoren.boot.util.ValueType;

/**
 * Default configuration for {@link ObjectMapper}.
 */
@FunctionalInterface
public interface ObjectMapperConfigurer {

  /**
   * Configures an object mapper.
   * 
   * @param objectMapper  The object mapper.
   * 
   * @return The configured object mapper.
   */
  ObjectMapper configure(ObjectMapper objectMapper);

  /**
   * The default object mapper configurer.
   */
  ObjectMapperConfigurer DEFAULT = objectMapper -> {
    // ValueType instances are written as their toString() text rather than as beans.
    var module = new SimpleModule();
    module.addSerializer(ValueType.class, new ToStringSerializer());
    // JavaTimeModule handles java.time values, which are written as text because timestamps are
    // disabled. Property-less objects become empty objects instead of failing, and unknown input
    // properties are skipped.
    return objectMapper.registerModule(new JavaTimeModule())
        .registerModule(module)
        /* Date time values should not be serialized as timestamps */
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS, SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  };
}
