/*
 * A component that can receive post-back events: adding a handler puts it in a shared registry
 * found by REGISTRY_ID, so the static get can later find it by id and events can be fired at it.
 * Handlers and events go through one event manager, created on first use unless one was set.
 * Post-back counts as enabled once any event type has been enabled, and the ids of components to
 * update after a post-back are kept as a list.
 */
package fr.valnoren.boot.ui.component;

import fr.valnoren.boot.event.Event;
import fr.valnoren.boot.event.EventHandler;
import fr.valnoren.boot.event.EventManager;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.event.PostBackEvent;
import fr.valnoren.boot.ui.util.ComponentUpdater;
import fr.valnoren.boot.util.Registration;
import fr.valnoren.boot.util.Registry;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class PostBackComponent extends Component implements ComponentUpdater {

    public static final String ID_REQUEST_ATTRIBUTE_NAME = "__postBackComponentId";

    public static final String REGISTRY_ID = "postBackComponentRegistry";

    @Getter
    private final Set<String> postBackEventTypes = new HashSet<>(3);

    /**
     * Starts empty, and the Lombok check makes the setter reject null.
     */
    @NonNull
    @Setter(value = AccessLevel.PROTECTED)
    private List<String> updatedComponentIds = Collections.emptyList();

    @Setter
    private EventManager eventManager;

    /**
     * The raw Registry class is looked up in the container and used as a registry of these
     * components without a type check.
     */
    private static Registry<PostBackComponent> getRegistry() {
        return fr.valnoren.boot.cdi.Component.get(REGISTRY_ID, Registry.class);
    }

    /**
     * A component is only found here after it has added at least one event handler.
     */
    public static PostBackComponent get(String id) {
        return getRegistry().get(id);
    }

    public boolean isPostBackEnabled() {
        return !(postBackEventTypes.isEmpty());
    }

    /**
     * A set manager is used as is; otherwise one private manager is created and kept for later
     * calls.
     */
    private EventManager getEventManager() {
        if (eventManager == null) {
            eventManager = new EventManager();
        }
        return eventManager;
    }

    protected PostBackComponent(String id) {
        super(id);
    }

    protected PostBackComponent() {

    }

    protected <H extends EventHandler> Registration addEventHandler(Event.Type<H> type, H handler) {
        // Registration happens on every handler added, so the registry sees the same component
        // once per handler.
        getRegistry().register(this);
        return getEventManager().addHandler(type, handler);
    }

    public void fireEvent(Event<?> event) {
        getEventManager().fireEvent(event);
    }

    @Override
    public void registerUpdatedComponents(@NonNull List<? extends Component> components) {
        // Replaces any earlier list; the list from toList cannot be modified later.
        updatedComponentIds = components.stream().map(Component::getId).toList();
    }

    protected void enablePostBackEvent(@NonNull Class<? extends PostBackEvent> eventType) {
        postBackEventTypes.add(eventType.getSimpleName());
    }
}
