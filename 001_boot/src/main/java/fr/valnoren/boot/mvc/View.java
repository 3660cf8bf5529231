package fr.valnoren.boot.mvc;

import fr.valnoren.boot.data.binding.Bindable;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.mvc.event.ApplicationEvent;
import fr.valnoren.boot.mvc.event.EventBus;
import fr.valnoren.boot.mvc.util.SessionParameterContext;
import fr.valnoren.boot.mvc.util.UrlParameterContext;

/**
 * The base interface that must be implemented by all custom views of an application.
 */
public interface View extends Identifiable, Nameable, Bindable<org.springframework.ui.Model> {

    /**
     * The name of the attribute into which current view should be bound.
     */
    String SPRING_MODEL_ATTRIBUTE = "this";

    /**
     * Gets the event bus that allows communication between the controller and this view.
     *
     * @return The event bus used by this view.
     */
    EventBus<ApplicationEvent> getEventBus();

    /**
     * Gets the URL parameter context of this view.
     *
     * @return The URL parameters of this view.
     */
    UrlParameterContext getUrlParameterContext();

    /**
     * Gets the session parameter context of this view.
     *
     * @return The session parameters of this view.
     */
    SessionParameterContext getSessionParameterContext();

    /**
     * Gets the name of current application.
     *
     * @return The name of current application.
     */
    String getApplicationName();

    /**
     * Indicates if the given profile is active in the current application context.
     *
     * @param profile The profile for which to check whether it is active or not.
     * @return Whether the specified profile is active in the current application context or not.
     */
    boolean isProfileActive(String profile);

}
