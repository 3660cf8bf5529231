package fr.valnoren.boot.cdi;

import fr.valnoren.boot.configuration.ParameterSource;

import java.util.List;

/**
 * Configuration of components.
 * 
 * @see ComponentManager
 */
public interface ComponentConfiguration {

    /** Default configuration properties file name. */
    String DEFAULT_PROPERTIES_FILE = "valnoren-boot.properties";

    /**
     * Returns the components to register in a component manager.
     * 
     * @param parameterSource
     *            The parameter source that can be used to fetch configuration parameters.
     * @return A list of component descriptors.
     */
    List<Component<?>> getComponents(ParameterSource parameterSource);

}
