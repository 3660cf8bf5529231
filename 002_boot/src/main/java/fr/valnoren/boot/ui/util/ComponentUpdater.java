package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.ui.Component;

import java.util.List;

import lombok.NonNull;

/**
 * Defines an object that updates components.
 *
 */
public interface ComponentUpdater {
    /**
     * Gets the identifiers of the modified components referenced in a HTML response after a modification of the
     * domain model.
     * <p>
     * This method is used to provide the identifiers of the components that must be updated by a view.
     *
     * @return the identifiers of the UI component that must be updated in a view
     * @see #registerUpdatedComponents(List)
     * @see #registerUpdatedComponents(Component...)
     */
    List<String> getUpdatedComponentIds();

    /**
     * Indicates a modification in the components of a view.
     * <p>
     * To reproduce the modifications of these components in the view, it is necessary to send to the rendering engine the
     * identifiers of the components that must be updated simultaneously. To do this, the method
     * {@link #getUpdatedComponentIds()} must be called to get the identifiers of the modified components
     * before the controller redirects to the view.
     *
     * @param components the modified components that must be updated
     * @see #registerUpdatedComponents(Component...)
     * @see #getUpdatedComponentIds()
     */
    void registerUpdatedComponents(List<? extends Component> components);

    /**
     * Indicates a modification in the components of a view.
     * <p>
     * To reproduce the modifications of these components in the view, it is necessary to send to the rendering engine the
     * identifiers of the components that must be updated simultaneously. To do this, the method
     * {@link #getUpdatedComponentIds()} must be called to get the identifiers of the modified components
     * before the controller redirects to the view.
     *
     * @param components the modified components that must be updated
     * @see #registerUpdatedComponents(List)
     * @see #getUpdatedComponentIds()
     */
    default void registerUpdatedComponents(@NonNull Component... components) {
        // List.of throws NullPointerException if any single component is null, beyond the check on
        // the array itself. The list it returns is immutable, so implementations of the list
        // overload must not add to or remove from what they receive. Calling with no components
        // still forwards an empty list instead of skipping the call.
        registerUpdatedComponents(List.of(components));
    }
}
