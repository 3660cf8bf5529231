/*
 * Checks that the @type property in JSON picks the concrete class behind Organization and
 * Administration. It also checks that serializing writes that property, so the text reads back
 * through the interface type.
 */
package fr.valnoren.boot.marco.security;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.serialization.JsonSerializer;

import org.junit.jupiter.api.Test;

class MarcoJsonTypesTest {

	private final JsonSerializer serializer = new JsonSerializer();

	@Test
	void theTypeNameSelectsTheImplementation() throws Exception {
		assertThat(serializer.fromString("{\"@type\":\"SimpleOrganization\",\"uid\":1,\"name\":\"X\"}", Organization.class))
				.isEqualTo(new SimpleOrganization(1L, "X"));

		var json = serializer.toString(new SimpleAdministration(2L, "Mairie"));
		assertThat(json).contains("\"@type\":\"SimpleAdministration\"");
		assertThat(serializer.fromString(json, Administration.class).getName()).isEqualTo("Mairie");
	}

}
