package fr.valnoren.boot.cdi;

import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.util.Streams;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Configurable component manager.
 */
@RequiredArgsConstructor
public abstract class ConfigurableComponentManager implements ComponentManager {

    /** The default configurations file name. */
    public static final String DEFAULT_CONFIGURATIONS_FILE_NAME = "valnoren-boot.cdi";

    /** The parameter source. */
    @Getter
    @NonNull
    private final ParameterSource parameterSource;

    /**
     * Registers a component.
     * 
     * @param component
     *            A component.
     */
    public abstract void registerComponent(Component<?> component);

    /**
     * Applies a configuration to the component manager.
     * 
     * @param configuration
     *            A configuration.
     */
    public void applyConfiguration(@NonNull final ComponentConfiguration configuration) {
        // The configuration's own components are registered first, then the configuration object
        // itself under its class, so it can be looked up later.
        for (final Component<?> component : configuration.getComponents(this.parameterSource)) {
            this.registerComponent(component);
        }
        final Component<?> component = new Component<>(configuration.getClass(), () -> configuration, false, false);
        this.registerComponent(component);
    }

    /**
     * Apply default configurations.
     * 
     * <p>
     * Applies each of the configurations returned by {@link #getDefaultConfigurations()}.
     */
    public void applyDefaultConfigurations() {
        // Configurations are applied in the order the file lists them.
        for (final ComponentConfiguration configuration : this.getDefaultConfigurations()) {
            this.applyConfiguration(configuration);
        }
    }

    /**
     * Returns the default configurations.
     * 
     * <p>
     * Will search for the {@value #DEFAULT_CONFIGURATIONS_FILE_NAME} resource file and load each non-empty, non-comment line
     * as a new instance of the corresponding class name.
     * 
     * @return The default configurations.
     */
    protected List<ComponentConfiguration> getDefaultConfigurations() {
        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            // The file is looked up through the context class loader. A missing file means no
            // default configurations, not an error.
            final InputStream inputStream = classLoader.getResourceAsStream(ConfigurableComponentManager.DEFAULT_CONFIGURATIONS_FILE_NAME);
            if (inputStream == null) {
                return Collections.emptyList();
            }
            final String content = IOStreams.readString(inputStream);
            // Lines are split on LF or CRLF and trimmed, and blank lines and lines starting with #
            // are skipped. Names that Reflection.findType cannot resolve are dropped without
            // error, each found type is instantiated, and a type that is not a
            // ComponentConfiguration fails the cast.
            return Streams.toList(Stream.of(content.split("\r?\n")).map(String::trim).filter((final String line) -> !line
                    .isEmpty() && !line.startsWith("#")).map(Reflection::findType).filter(Optional::isPresent).map(Optional::get)
                    .map(type -> Reflection.newInstance(type)).map(ComponentConfiguration.class::cast));
        } catch (final java.lang.Exception ex) {
            // Any failure while reading, instantiating or casting is wrapped in an
            // IllegalStateException.
            throw new IllegalStateException("Unable to load CDI default configurations (check for missing dependencies).", ex);
        }
    }

}
