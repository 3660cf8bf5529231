package fr.valnoren.boot.enterprise.dms.manifest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * Reads the manifest properties into a map that keeps their order; null values are left out, as
 * the manifest holds no null property.
 * </p>
 */
public class JsonMapDeserializer extends StdDeserializer<Map<String, Object>> {
	private static final long serialVersionUID = 1L;

	public JsonMapDeserializer() {
		super(Map.class);
	}

	@Override
	public Map<String, Object> deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		Map<String, Object> map = parser.readValueAs(new TypeReference<LinkedHashMap<String, Object>>() {});
		map.values().removeIf(Objects::isNull);
		return map;
	}
}
