/*
 * Covers parameter sources, variable expansion and context-held parameters. A compound source
 * reads system properties and a Properties object, falling back to a default for absent names. The
 * expander resolves variables from a fixed map. A ContextParameter stores its value in an
 * in-memory context, whose change flag is read twice to show that reading it clears it.
 */
package fr.valnoren.boot.configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.convert.DefaultConversionService;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ParameterSourceTest {

    @Test
    void sourcesContextsAndExpansion() {
        final Properties properties = new Properties();
        properties.setProperty("port", "8080");
        System.setProperty("test.host", "example.org");
        // "test.host" can only come from the system source and "port" only from the Properties
        // object, so each lookup shows one member of the compound.
        final ParameterSource source = new CompoundParameterSource(new SystemParameterSource(), new PropertiesParameterSource(properties));

        // The stored string "8080" is converted to Integer; the default 80 is used only for the
        // absent name below.
        assertThat(source.getParameterValue("port", Integer.class, 80)).isEqualTo(8080);
        assertThat(source.getParameterValue("test.host", String.class)).isEqualTo("example.org");
        assertThat(source.getParameterValue("absent", Integer.class, 80)).isEqualTo(80);

        final ParameterExpander expander = new ParameterExpander(Map.of("h", "x", "n", 3), '$', new DefaultConversionService());
        // There is no "p" in the map, so the text after the colon, 80, is used. The number 3 is
        // written as "3".
        assertThat(expander.expand("${h}:${n}:${p:80}")).isEqualTo("x:3:80");

        final InMemoryParameterContext context = new InMemoryParameterContext();
        final Parameter<Integer> page = new ContextParameter<>(context, "page", Integer.class, 1);
        page.setValue(4);
        assertThat(context.getParameterValue("page")).isEqualTo(4);
        // Reading the flag resets it: it is true after setValue(4), then false on the second call.
        assertThat(context.hasParameterChanged()).isTrue();
        assertThat(context.hasParameterChanged()).isFalse();
        // reset brings the parameter back to its declared default, 1.
        page.reset();
        assertThat(page.getValue()).isEqualTo(1);
        assertThat(context.getParameterNames()).containsExactly("page");
    }

    @Test
    void missingVariableWithoutDefaultAbortsTheExpansion() {
        // With '@' as the marker, "@{x}" names a missing variable with no default, so expansion
        // must throw.
        assertThatThrownBy(() -> new ParameterExpander(Map.of(), '@', new DefaultConversionService()).expand("@{x}"))
                .isInstanceOf(IllegalStateException.class);
    }

}
