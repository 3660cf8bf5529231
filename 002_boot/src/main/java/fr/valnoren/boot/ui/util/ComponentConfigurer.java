package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.Component;

/**
 * Configures a component when creating it.
 */
@FunctionalInterface
public interface ComponentConfigurer {
    /**
     * Configures a component.
     *
     * @param component the component to configure.
     * @param parent    the optional parent of the component, if not {@code null}
     */
    void configure(Component component, Object parent);
}
