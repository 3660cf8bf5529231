/*
 * Builds a component manager whose parameters come from system parameters combined with the
 * default properties file, and which serves as its own configuration so the platform, conversion,
 * message, object mapper, HTTP client and REST client components are always registered.
 * Construction first builds the parameter source, then passes this object to applyConfiguration,
 * which calls getComponents and registers each entry before registering the manager itself under
 * its own class.
 */
package fr.valnoren.boot.cdi;

import fr.valnoren.boot.configuration.CompoundParameterSource;
import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.configuration.PropertiesParameterSource;
import fr.valnoren.boot.configuration.SystemParameterSource;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.convert.DefaultConversionService;
import fr.valnoren.boot.i18n.DefaultMessageSource;
import fr.valnoren.boot.i18n.MessageSource;
import fr.valnoren.boot.serialization.jackson.ObjectMapperConfigurer;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Platform;
import fr.valnoren.boot.web.http.DefaultHttpClientFactory;
import fr.valnoren.boot.web.http.HttpClientFactory;
import fr.valnoren.boot.web.rest.DefaultRestWebClientFactory;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.io.IOException;
import java.util.List;

/**
 * Default component manager.
 * 
 * <p>
 * Will always add the boot framework dependencies.
 * 
 * @see SimpleComponentManager
 */
public class DefaultComponentManager extends SimpleComponentManager implements ComponentConfiguration {

    /**
     * Creates a new parameter source.
     * 
     * @return A compound parameter source containing the system parameter source and the default configuration properties file,
     *         or the system parameter source alone if the properties file cannot be read.
     */
    private static ParameterSource createParameterSource() {
        final ParameterSource systemParameterSource = new SystemParameterSource();
        try {
            // The properties source is built eagerly; an IOException from reading the file drops
            // it entirely rather than failing construction.
            return new CompoundParameterSource(systemParameterSource, new PropertiesParameterSource(
                    ComponentConfiguration.DEFAULT_PROPERTIES_FILE));
        } catch (final IOException ex) {
            // Only system parameters remain in this case, so lookups of keys defined in the
            // properties file find nothing.
            return systemParameterSource;
        }
    }

    /**
     * Constructor.
     */
    public DefaultComponentManager() {
        super(DefaultComponentManager.createParameterSource());
        // Runs inside the constructor once the maps in the superclass exist, so any component that
        // is not lazy is instantiated here, before the constructor returns.
        this.applyConfiguration(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see ComponentManager
     */
    @Override
    public List<Component<?>> getComponents(final ParameterSource parameterSource) {
        // The parameter source argument is not used; each call builds fresh Component objects, so
        // none carries a value cached by an earlier registration.
        return Lists.of(new Component<>(Platform.class, Platform::getInstance, true, false),
                new Component<>(ConversionService.class, DefaultConversionService::new, true, true),
                new Component<>(MessageSource.class, DefaultMessageSource::new, true, false),
                new Component<>(ObjectMapperConfigurer.class, () -> ObjectMapperConfigurer.DEFAULT, true, false),
                new Component<>(HttpClientFactory.class, DefaultHttpClientFactory::new, true, false),
                new Component<>(RestWebClientFactory.class, DefaultRestWebClientFactory::new, true, false));
    }

}
