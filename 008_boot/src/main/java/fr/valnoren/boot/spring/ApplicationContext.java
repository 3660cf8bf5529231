package fr.valnoren.boot.spring;

import fr.valnoren.boot.bean.ApplicationContextHolder;
import fr.valnoren.boot.bean.BootSpringConfiguration;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.util.Version;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Profiles;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.Resource;

/**
 * Provides access to the application context.
 * <p>
 * It allows to get various information on the application.
 * </p>
 *
 */
public final class ApplicationContext {

    /**
     * Determines whether the application context is available yet.
     *
     * @return {@literal true} if the application context is there, {@literal false} otherwise.
     */
    public static boolean isAvailable() {
        return ApplicationContextHolder.getValue() != null;
    }

    /**
     * Callers here fail with IllegalStateException until ApplicationContextHolder has a value, so
     * this must not be reached before the context is set.
     */
    protected static org.springframework.context.ApplicationContext getDelegate() {
        if (!isAvailable()) {
            throw new IllegalStateException("Application context is not available.");
        }

        return ApplicationContextHolder.getValue();
    }

    /**
     * @return The unique application id.
     */
    public static String getApplicationId() {
        // Read through Component rather than getDelegate, so no isAvailable check happens on this
        // path.
        return Component.<BootSpringConfiguration>get(BootSpringConfiguration.class).getApplicationId();
    }

    /**
     * @return The application local name.
     */
    public static String getApplicationName() {
        return Component.<BootSpringConfiguration>get(BootSpringConfiguration.class).getApplicationName();
    }

    /**
     * @return The application version.
     */
    public static Version getApplicationVersion() {
        return Component.<BootSpringConfiguration>get(BootSpringConfiguration.class).getApplicationVersion();
    }

    /**
     * Gives the jar or class directory the class was loaded from. The location URL goes through a
     * URI so escaped characters such as %20 become a plain file-system path.
     */
    public static Path getClassExecutionPath(final @NonNull Class<?> c) {
        try {
            return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        } catch (URISyntaxException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static Collection<?> getConfigurations() {
        return getDelegate().getBeansWithAnnotation(Configuration.class).values();
    }

    public static List<Resource> getResources(final String locationPattern) throws IOException {
        // The array is wrapped in an unmodifiable list. A pattern that matches nothing yields an
        // empty list.
        return List.of(getDelegate().getResources(locationPattern));
    }

    /**
     * Retrieves the several properties defined in the application context.
     *
     * @return The properties.
     *
     */
    public static Properties getProperties() {
        return findProperties(propertyName -> true);
    }

    /**
     * Retrieves the several properties defined in the application context.
     *
     * @param predicate The filter
     * @return The properties.
     *
     */
    public static Properties findProperties(final @NonNull Predicate<String> predicate) {
        final var environment = Component.<ConfigurableEnvironment>get(ConfigurableEnvironment.class);
        final var properties = new Properties();
        // Property sources come in precedence order. Values are read back through the environment,
        // so a name defined in several sources always gets the winning value, and repeats
        // overwrite with that same value.
        for (PropertySource<?> propertySource : environment.getPropertySources()) {
            // Sources that cannot list their names are skipped. Their properties appear only if an
            // enumerable source also defines the name.
            if (!(propertySource instanceof EnumerablePropertySource<?> enumerablePropertySource)) {
                continue;
            }

            for (var propertyName : enumerablePropertySource.getPropertyNames()) {
                if (predicate.test(propertyName)) {
                    properties.put(propertyName, environment.getProperty(propertyName));
                }
            }
        }

        return properties;
    }

    /**
     * Retrieves the active profiles.
     *
     * @return The active profiles.
     *
     */
    public static Set<String> getActiveProfiles() {
        final var environment = Component.<ConfigurableEnvironment>get(ConfigurableEnvironment.class);
        // The result is unmodifiable, and Set.of rejects duplicate profile names.
        return Set.of(environment.getActiveProfiles());
    }

    /**
     * Determines whether a profile is active or not.
     *
     * @param profile The profile to test.
     *
     * @return Whether this profile is active.
     *
     */
    public static boolean isActiveProfile(final @NonNull String profile) {
        final var environment = Component.<ConfigurableEnvironment>get(ConfigurableEnvironment.class);
        // Profiles.of parses profile expressions, so inputs such as "a & !b" are accepted, not
        // only single names.
        return environment.acceptsProfiles(Profiles.of(profile));
    }

    private ApplicationContext() {
        // Forbids external instantiation
    }
}
