/*
 * Tests composite ids, whose parts are joined by colons, with any colon inside a part escaped by a
 * backslash. It also covers parsing that form back, the prefix test and the hash, plus a timestamp
 * id generator and lookup of an item by id.
 */
package fr.valnoren.boot.identity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.identity.generator.TimestampIdGenerator;

import java.util.List;

import org.junit.jupiter.api.Test;

class IdentityTest {

    @Test
    void compositeIdsGeneratorsAndLookups() {
        assertThat(new CompositeId("a:b", "c")).hasToString("a\\:b:c");
        assertThat(new CompositeId("a\\:b:c").split()).containsExactly("a:b", "c");
        assertThat(new CompositeId("a", "b", "c").startsWith("a", "b")).isTrue();
        // The hash is the same whether the parts are passed as varargs or as a list, and it is 36
        // characters long.
        assertThat(new CompositeId("x").hash()).isEqualTo(new CompositeId(List.of("x")).hash()).hasSize(36);

        assertThat(new TimestampIdGenerator().generateId()).hasSize(16);

        final List<Identifiable> items = List.of(() -> "a", () -> "b");
        assertThat(Identifiable.find("b", items)).containsSame(items.get(1));
    }

    @Test
    void emptyOrLeadingSeparatorIsRejected() {
        // A leading colon would make the first part empty, which the constructor refuses.
        assertThatThrownBy(() -> new CompositeId(":a")).isInstanceOf(IllegalArgumentException.class);
    }

}
