package fr.valnoren.boot.serialization.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.serialization.ObjectWriter;

import lombok.NonNull;

/**
 * A serializer the underlying implementation of which is {@link ObjectMapper} from Jackson library.
 */
public interface JacksonSerializer {

  /**
   * Returns the underlying object mapper.
   * 
   * @return The object mapper.
   */
  ObjectMapper getObjectMapper();

  /**
   * Returns which property values serialized objects include.
   * 
   * @return The value inclusion policy.
   */
  ObjectWriter.ValueInclusion getValueInclusion();

  /**
   * Configures an object mapper.
   * 
   * @param objectMapper    The object mapper.
   * @param valueInclusion  Which property values serialized objects should include.
   * 
   * @return The configured object mapper.
   */
  static ObjectMapper configure(@NonNull ObjectMapper objectMapper, @NonNull ObjectWriter.ValueInclusion valueInclusion) {
    // Stays null for any other policy, such as DEFAULT, so the inclusion set by the configurer is
    // kept.
    JsonInclude.Include serializationInclusion = null;
    switch (valueInclusion) {
      case ALL -> serializationInclusion = JsonInclude.Include.ALWAYS;
      case NON_NULL -> serializationInclusion = JsonInclude.Include.NON_NULL;
      case NON_EMPTY -> serializationInclusion = JsonInclude.Include.NON_EMPTY;
    }
    // The configurer runs first so that an explicit policy overrides it: the default configurer
    // sets NON_NULL, and ALL then replaces it with ALWAYS.
    objectMapper = Component.get(ObjectMapperConfigurer.class).configure(objectMapper);
    if (serializationInclusion != null) {
      objectMapper.setSerializationInclusion(serializationInclusion);
    }
    // The caller's Reader and Writer are left open after each call; closing them stays the
    // caller's job.
    return objectMapper
        .disable(JsonParser.Feature.AUTO_CLOSE_SOURCE)
        .disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
  }
}
