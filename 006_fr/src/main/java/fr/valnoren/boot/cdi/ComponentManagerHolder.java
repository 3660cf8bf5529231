package fr.valnoren.boot.cdi;

import java.util.Objects;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Component manager holder.
 * 
 * @checkstyle HideUtilityClassConstructor (1 line)
 */
@UtilityClass
public class ComponentManagerHolder {

    /** The value. */
    private static ComponentManager value;

    /**
     * Returns the value, creating a default component manager if none is set.
     * 
     * @return The value.
     */
    public static ComponentManager getValue() {
        // On the first read without a prior setValue, a DefaultComponentManager is created, and
        // its default configurations are applied.
        if (value == null) {
            ComponentManagerHolder.setValue(new DefaultComponentManager());
        }
        return value;
    }

    /**
     * Sets the value.
     * 
     * @param value
     *            A value.
     * @return <code>true</code> if value has changed.
     */
    public static boolean setValue(@NonNull final ComponentManager value) {
        // If the manager is equal to the current one, nothing is re-registered and the default
        // configurations are not applied again.
        if (Objects.equals(ComponentManagerHolder.value, value)) {
            return false;
        }
        // The value is assigned before configuring, so configurations that read the holder during
        // applyDefaultConfigurations see the new manager.
        ComponentManagerHolder.value = value;
        if (value instanceof ConfigurableComponentManager) {
            final ConfigurableComponentManager configurableComponentManager = (ConfigurableComponentManager) value;
            configurableComponentManager.applyDefaultConfigurations();
        }
        return true;
    }

}
