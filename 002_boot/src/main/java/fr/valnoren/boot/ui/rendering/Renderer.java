package fr.valnoren.boot.ui.rendering;

import fr.valnoren.boot.ui.Component;

/**
 * Defines how a presentation component is rendered in a specific display engine.
 *
 */
public interface Renderer {

    /**
     * Renders a component.
     *
     * @param context the current rendering context
     * @param component the component to render
     * @param args optional context data
     * @return the rendered component
     */
    Object render(Object context, Component component, Object... args);
}
