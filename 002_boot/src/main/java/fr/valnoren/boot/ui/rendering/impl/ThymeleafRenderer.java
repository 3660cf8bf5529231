package fr.valnoren.boot.ui.rendering.impl;

import fr.valnoren.boot.identity.UniquelyIdentifiable;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.rendering.Renderer;
import fr.valnoren.boot.web.WebContext;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.thymeleaf.context.IEngineContext;

/**
 * Renders a component as a Thymeleaf fragment in a view.
 *
 */
@Getter
@RequiredArgsConstructor
public class ThymeleafRenderer implements Renderer {
    /**
     * Every render call overwrites this one context variable, so a returned fragment expression
     * resolves to whichever component was set last.
     */
    private static final String COMPONENT_SPRING_MODEL_ATTRIBUTE = "__component";

    private static final String NATIVE_COMPONENT_PACKAGE_NAME = Component.class.getPackageName();

    private static final String NATIVE_COMPONENT_NAMESPACE = "boot/ui";
    private static final String CUSTOM_COMPONENT_NAMESPACE = "ui";

    @NonNull
    private final String internalResourceHash;
    @NonNull
    private final String resourceHash;

    public String render(@NonNull IEngineContext context, @NonNull Class<? extends Component> componentType, @NonNull Component component, @NonNull Object... args) {
        context.setVariable(COMPONENT_SPRING_MODEL_ATTRIBUTE, component);
        return getComponentFragment(componentType, COMPONENT_SPRING_MODEL_ATTRIBUTE, args);
    }

    @Override
    public Object render(Object context, @NonNull Component component, Object... args) {
        // The context must be an IEngineContext, or the cast fails.
        return render((IEngineContext) context, component.getClass(), component, args);
    }

    private String getComponentFragment(Class<? extends Component> componentType, String componentModelId, Object... args) {
        // This is a prefix test, so subpackages of the Component package also resolve to the
        // boot/ui templates.
        String namespace = componentType.getName().startsWith(NATIVE_COMPONENT_PACKAGE_NAME) ? NATIVE_COMPONENT_NAMESPACE : CUSTOM_COMPONENT_NAMESPACE;
        // For a native Label with the argument "header", this builds
        // "boot/ui::%Label(${__component}, ~{::header})".
        StringBuilder sb = new StringBuilder(namespace).append("::%").append(componentType.getSimpleName()).append("(${").append(componentModelId)
                .append("}");
        // Each argument becomes an extra fragment parameter, in the given order.
        for (Object contentId : args)
            sb.append(", ~{::").append(contentId).append("}");
        sb.append(")");
        return sb.toString();
    }

    /**
     * @param obj the object to test
     * @return {@code true} if the object is uniquely identifiable
     */
    public boolean isUniquelyIdentifyable(Object obj) {
        return obj instanceof UniquelyIdentifiable;
    }

    /**
     * Gets the path of a resource relative to the context.
     *
     * @param path the path of the resource relative to the base
     * @return the path of the resource relative to the context
     */
    public String getRelativeResourcePath(String path) {
        return path != null ? WebContext.get().getContextPath() + path : null;
    }
}
