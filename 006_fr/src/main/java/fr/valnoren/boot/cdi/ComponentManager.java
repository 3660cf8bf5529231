package fr.valnoren.boot.cdi;

/**
 * Component manager.
 */
public interface ComponentManager {

    /**
     * A scoped runtime exception.
     * 
     * @see ComponentManager#getComponent(Class)
     */
    class Exception extends RuntimeException {

        /** A serial version UID. */
        private static final long serialVersionUID = 2530946302329510434L;

        /**
         * Constructor.
         * 
         * @param message
         *            An exception message.
         * @param cause
         *            A cause.
         */
        public Exception(final String message, final Throwable cause) {
            // Every manager failure below extends this unchecked type, so callers can catch one
            // type. Inside this interface the simple name Exception means this class, not
            // java.lang.Exception.
            super(message, cause);
        }

        /**
         * Constructor.
         * 
         * @param message
         *            An exception message.
         */
        public Exception(final String message) {
            super(message);
        }

        /**
         * Constructor.
         * 
         * @param cause
         *            A cause.
         */
        public Exception(final Throwable cause) {
            super(cause);
        }

    }

    /** A component not found exception. */
    final class ComponentNotFoundException extends Exception {

        /** A serial version UID. */
        private static final long serialVersionUID = 2530946302329510434L;

        /**
         * Constructor.
         * 
         * @param componentId
         *            A component ID.
         */
        public ComponentNotFoundException(final String componentId) {
            // The ID is quoted in the message so that an empty or blank ID is still visible.
            super("No component were found for ID \"" + componentId + "\".");
        }

        /**
         * Constructor.
         * 
         * @param componentType
         *            A component type.
         */
        public ComponentNotFoundException(final Class<?> componentType) {
            // The type is printed through Class.toString, so the message shows "class" or
            // "interface" followed by the full name.
            super("No component were found for type \"" + componentType + "\".");
        }

    }

    /** A not unique component found exception. */
    final class NoUniqueComponentFoundException extends Exception {

        /** A serial version UID. */
        private static final long serialVersionUID = 2530946302329510434L;

        /**
         * Constructor.
         * 
         * @param componentType
         *            A component type.
         */
        public NoUniqueComponentFoundException(final Class<?> componentType) {
            // Thrown when more than one component is registered for the type and none of them is
            // marked primary.
            super("No unique component was found for type \"" + componentType + "\" since none is marked as primary.");
        }

    }

    /** An unsupported component scope exception. */
    final class UnsupportedComponentScopeException extends Exception {

        /** A serial version UID. */
        private static final long serialVersionUID = -6084352792663383146L;

        /**
         * Constructor.
         * 
         * @param scope
         *            A component scope.
         */
        public UnsupportedComponentScopeException(final Component.Scope scope) {
            // Thrown for a scope that the manager's scope switch does not handle.
            super("Component scope \"" + scope + "\" is not supported with current component manager.");
        }

    }

    /** A component instantiation exception. */
    final class ComponentInstantiationException extends Exception {

        /** A serial version UID. */
        private static final long serialVersionUID = -1746270768487782363L;

        /**
         * Constructor.
         * 
         * @param componentId
         *            A component ID.
         * @param cause
         *            A cause.
         */
        public ComponentInstantiationException(final String componentId, final Throwable cause) {
            // The exception raised while creating the component is kept as the cause.
            super("Unable to instantiate component with ID \"" + componentId + "\".", cause);
        }

    }

    /**
     * Returns whether the component manager contains a component for the given ID.
     * 
     * @param id
     *            A component ID.
     * @return <code>true</code> if component manager contains a component for the given ID.
     */
    boolean containsComponent(String id);

    /**
     * Returns whether the component manager contains a component for the given type.
     * 
     * @param type
     *            A component type.
     * @return <code>true</code> if component manager contains a component for the given type.
     */
    boolean containsComponent(Class<?> type);

    /**
     * Returns the component for the given ID.
     * 
     * @param id
     *            A component ID.
     * @return The component with the given ID.
     * @throws ComponentNotFoundException
     *             If no component are found.
     * @see Exception
     */
    Object getComponent(String id);

    /**
     * Returns the component for the given ID.
     * 
     * @param id
     *            A component ID.
     * @param type
     *            A component type.
     * @param <T>
     *            The component type.
     * @return The component with the given ID.
     * @throws ComponentNotFoundException
     *             If no component are found.
     * @see Exception
     */
    default <T> T getComponent(final String id, final Class<? extends T> type) {
        // This is an unchecked cast: type is not checked here, so a mismatch shows up as a
        // ClassCastException where the result is assigned.
        return (T) getComponent(id);
    }

    /**
     * Returns the component for the given type.
     * 
     * <p>
     * If multiple components are found for a type, the primary one will be chosen.
     * 
     * @param type
     *            A component type.
     * @param <T>
     *            The component type.
     * @return The component for the given type.
     * @throws ComponentNotFoundException
     *             If no component are found.
     * @throws NoUniqueComponentFoundException
     *             If multiple components are found and no primary component is defined.
     * @see Exception
     */
    <T> T getComponent(Class<? extends T> type);

    /**
     * Returns the component for the given type.
     * 
     * @param genericType
     *            A component generic type.
     * @param parameterTypes
     *            A component parameter types.
     * @param <T>
     *            The component type.
     * @return The component for the given type.
     * @throws ComponentNotFoundException
     *             If no component are found.
     * @throws NoUniqueComponentFoundException
     *             If multiple components are found and no primary component is defined.
     * @see Exception
     */
    default <T> T getComponent(final Class<? extends T> genericType, final Class<?>... parameterTypes) {
        // parameterTypes are not used by this default; the lookup uses genericType alone.
        return this.getComponent(genericType);
    }

}
