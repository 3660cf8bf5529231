/*
 * Keeps registered components in two maps, one giving a single component per ID and one giving a
 * list per type in registration order, and resolves lookups through them. Values come from
 * getComponentValue: prototype components call their supplier on every request, while singleton
 * and request components keep the first non-null result on the component itself. Public methods
 * are synchronized on the manager, so registration, lookup and lazy instantiation run one at a
 * time per manager.
 */
package fr.valnoren.boot.cdi;

import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Simple component manager.
 */
public class SimpleComponentManager extends ConfigurableComponentManager {

    /** The map of components sorted by ID. */
    private final Map<String, Component<?>> idComponentMap = new HashMap<>();

    /** The map of components sorted by type. */
    private final MultiValueMap<Class<?>, Component<?>> typeComponentMap = new MultiValueLinkedHashMap<>();

    /**
     * Constructor.
     * 
     * @param parameterSource
     *            The parameter source.
     */
    public SimpleComponentManager(@SuppressWarnings("checkstyle:HiddenField") final ParameterSource parameterSource) {
        super(parameterSource);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean containsComponent(@NonNull final String id) {
        return this.idComponentMap.containsKey(id);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean containsComponent(@NonNull final Class<?> type) {
        return this.typeComponentMap.containsKey(type);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized Object getComponent(@NonNull final String id) {
        final Component<?> component = this.idComponentMap.get(id);
        if (component == null) {
            throw new ComponentNotFoundException(id);
        }
        return this.getComponentValue(component);
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getComponent(@NonNull final Class<? extends T> type) {
        // The type is used as an exact key, so asking for a subtype or supertype of the registered
        // type finds nothing.
        final List<Component<?>> components = this.typeComponentMap.get(type);
        // A missing key and an empty list are both treated as not found.
        if (components == null || components.isEmpty()) {
            throw new ComponentNotFoundException(type);
        } else if (components.size() == 1) {
            // A single component is returned even when it is not marked primary.
            return (T) this.getComponentValue(components.get(0));
        } else {
            // With several candidates, the first primary in registration order wins; for example,
            // two ConversionService components where only the second is primary resolve to the
            // second, and none primary throws.
            return (T) this.getComponentValue(components.stream().filter(Component::isPrimary).findFirst().orElseThrow(
                    () -> new NoUniqueComponentFoundException(type)));
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void registerComponent(@NonNull final Component<?> component) {
        // Registering an ID that already exists replaces the previous component in both maps.
        final Component<?> previous = this.idComponentMap.put(component.getId(), component);
        // The replaced component may have been registered under another type, so it is removed
        // from its own type's list rather than the new one's.
        if (previous != null) {
            final List<Component<?>> previousComponents = this.typeComponentMap.get(previous.getType());
            if (previousComponents != null) {
                previousComponents.remove(previous);
            }
        }
        // Appended after earlier components of the same type, which sets the order the primary
        // search follows.
        this.typeComponentMap.add(component.getType(), component);
        // Eager instantiation means a failing supplier surfaces here as
        // ComponentInstantiationException, after the component has already been put in both maps.
        if (!component.isLazy()) {
            this.getComponentValue(component);
        }
    }

    /**
     * Returns the component value, instantiating it when needed.
     * 
     * @param component
     *            A component.
     */
    @SuppressWarnings("unchecked")
    private <T> T getComponentValue(final Component<T> component) {
        final Component.Scope scope = component.getScope();
        try {
            switch (scope) {
            case PROTOTYPE:
                // Nothing is stored, so each call yields whatever the supplier builds anew.
                return component.getUnsafeSupplier().get();
            case REQUEST:
            case SINGLETON:
                // Request scope is cached exactly like singleton here.
                T value = component.getValue();
                // A supplier that returns null stores null, so it will be called again on the next
                // request.
                if (value == null) {
                    value = component.getUnsafeSupplier().get();
                    component.setValue(value);
                }
                return value;
            default:
                throw new UnsupportedComponentScopeException(scope);
            }
        } catch (final ComponentManager.Exception ex) {
            throw ex;
        } catch (final java.lang.Exception ex) {
            throw new ComponentInstantiationException(component.getId(), ex);
        }
    }

}
