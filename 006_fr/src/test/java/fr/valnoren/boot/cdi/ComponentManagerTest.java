/*
 * Exercises components in two ways. The global Component lookup is expected to hold framework
 * services and the configuration listed in the test class path's valnoren-boot.cdi. A locally
 * built SimpleComponentManager is used to check scopes, name lookup and failures. The nested
 * GreetingConfiguration supplies one named singleton whose text comes from a parameter with a
 * default.
 */
package fr.valnoren.boot.cdi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.configuration.SystemParameterSource;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.util.Lists;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ComponentManagerTest {

    /** Listed in the test class path's valnoren-boot.cdi. */
    public static class GreetingConfiguration implements ComponentConfiguration {

        @Override
        public List<Component<?>> getComponents(final ParameterSource parameterSource) {
            // The StringBuilder is built from the "greeting.text" parameter, or from "hello" when
            // the source has none. The global test relies on that fallback.
            return Lists.of(new Component<>(StringBuilder.class, "greeting", Component.Scope.SINGLETON,
                    () -> new StringBuilder(parameterSource.getParameterValue("greeting.text", String.class, "hello")), true, false));
        }

    }

    @Test
    void globalManagerHoldsTheFrameworkAndTheListedConfigurations() {
        assertThat(Component.get(ConversionService.class).convert("42", Long.class)).isEqualTo(42L);
        assertThat(Component.get("greeting", StringBuilder.class)).hasToString("hello");
        // The configuration class itself is expected to be registered as a component.
        assertThat(Component.exists(GreetingConfiguration.class)).isTrue();
    }

    @Test
    void scopesAndLookupFailures() {
        final SimpleComponentManager manager = new SimpleComponentManager(new SystemParameterSource());
        // This component is given no explicit name. The assertions below expect it to be reached
        // by type and by the name "stringBuilder", and to return the same instance both ways.
        manager.registerComponent(new Component<>(StringBuilder.class, StringBuilder::new, true, false));
        manager.registerComponent(new Component<>(Object.class, "prototype", Component.Scope.PROTOTYPE, Object::new, true, false));

        assertThat((Object) manager.getComponent(StringBuilder.class)).isSameAs(manager.getComponent("stringBuilder"));
        // A PROTOTYPE component is expected to give a new object on each lookup, unlike the
        // singleton above.
        assertThat(manager.getComponent("prototype")).isNotSameAs(manager.getComponent("prototype"));
        assertThatThrownBy(() -> manager.getComponent("nope")).isInstanceOf(ComponentManager.ComponentNotFoundException.class);
        // The supplier throws a checked IOException. Registration alone is expected to fail with
        // ComponentInstantiationException, keeping the IOException as its cause.
        assertThatThrownBy(() -> manager.registerComponent(new Component<>(String.class, () -> { throw new IOException(); }, false, false)))
                .isInstanceOf(ComponentManager.ComponentInstantiationException.class).hasCauseInstanceOf(IOException.class);
    }

}
