package fr.valnoren.boot.mvc.controller;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.mvc.Controller;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.mvc.controller.support.PostBackSupport;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.ui.command.RouteCommand;
import fr.valnoren.boot.ui.component.BindableComponent;
import fr.valnoren.boot.ui.event.DispatchableEvent;
import fr.valnoren.boot.web.Urls;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.springframework.http.HttpMethod;
import org.springframework.ui.Model;
import org.springframework.web.context.ServletContextAware;

/**
 * Manages the dynamic redirection of requests and dispatching of events between a controller and its view.
 */
public class DispatchController implements Controller, ServletContextAware {

    /**
     * The root directory containing views.
     */
    private static final String VIEW_DIRECTORY = "views";

    /**
     * The servlet context where controllers are located.
     */
    @Setter
    private ServletContext servletContext;

    @Getter
    private final DispatchEventBus eventBus;

    @SuppressWarnings("NullableProblems")
    public DispatchController(@NonNull final DispatchEventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Reroutes the current request to another controller that supports the given HTTP request method.
     * <p>
     * This method forwards the request to another controller without invoking the controller that is being left.
     *
     * @param request  The current request object.
     * @param response The current response object.
     * @param method   The HTTP request method the current request should be rerouted for.
     * @throws ServletException    If the servlet encounters difficulty while processing the forwarded request.
     * @throws java.io.IOException If the servlet encounters difficulties while processing the forwarded request.
     */
    @Override
    public void changeRouteMethod(@NonNull final HttpServletRequest request,
                                  @NonNull final HttpServletResponse response,
                                  @NonNull final HttpMethod method) throws ServletException, IOException {
        // Strips the context path because the dispatcher resolves paths relative to the context.
        // For example, /app/vehicle/save with context /app gives /vehicle/save.
        final String currentPath = request.getRequestURI().substring(request.getContextPath().length());
        final RequestDispatcher requestDispatcher = servletContext.getRequestDispatcher(currentPath);

        // Create a wrapper that returns the method passed in "method" parameter instead of the original request method
        HttpServletRequestWrapper requestWrapper = new HttpServletRequestWrapper(request) {
            @Override
            public String getMethod() {
                // Only the method is changed; headers and parameters still come from the original
                // request.
                return method.toString();
            }
        };

        // The forward happens inside the same request, so the client sees no redirect, and the
        // response must not be committed yet.
        requestDispatcher.forward(requestWrapper, response);
    }

    /**
     * Redirects to the given route.
     *
     * @param routeLink The route link to redirect to.
     * @return A string representing the redirect operation as expected by a Spring MVC controller.
     */
    @Override
    @SuppressWarnings("NullableProblems")
    public String redirectToRoute(@NonNull String routeLink) {
        // Only absolute links are adjusted. Spring prepends the context path to redirect: paths
        // starting with a slash, so keeping it here would duplicate it. For example, /app/vehicle
        // with context /app becomes redirect:/vehicle.
        if (routeLink.startsWith(Urls.SEPARATOR)) {
            String contextPath = servletContext.getContextPath();
            // An application deployed at the root has an empty context path, so nothing is
            // stripped.
            if (!contextPath.isEmpty() && (routeLink.equals(contextPath) || routeLink.startsWith(contextPath + Urls.SEPARATOR))) {
                routeLink = routeLink.substring(contextPath.length());
            }
        }
        return "redirect:" + routeLink;
    }

    /**
     * Redirects to the route corresponding to the given {@link RouteCommand}.
     *
     * @param routeCommand The {@link RouteCommand} to redirect to.
     * @return A string representing the redirect operation as expected by a Spring MVC controller.
     */
    @SuppressWarnings("unused")
    public String redirectToRoute(@NonNull final RouteCommand routeCommand) {
        return redirectToRoute(routeCommand.toLink());
    }

    /**
     * Binds data corresponding to the given view into the given Spring {@link Model}, then returns the template that
     * must be used to render the view.
     *
     * @param view        The view for which to gather data to bind into this controller's {@code springModel}.
     * @param springModel Spring's {@link Model} corresponding to the user interface that will be rendered.
     * @return The path of the template to use for rendering the user interface.
     * @throws NullPointerException If {@code view} or {@code springModel} is null.
     */
    @Override
    @SuppressWarnings("NullableProblems")
    public String goToView(@NonNull final View view, @NonNull final Model springModel) {

        // Bind model to view for future customizations
        view.bind(springModel);

        // Trigger binding of all (custom) view components to create dynamic binders
        BindableComponent.bindAll(springModel);

        // Dispatch the pending event to the view; if it is not handled there, post it back to the bus
        final DispatchableEvent event = eventBus.getEvent(springModel);
        // A null event means nothing is pending. An event the view does not handle is posted back
        // to the bus so that it is not lost, and components are bound again afterwards.
        if (event != null && !PostBackSupport.dispatchEvent(event, springModel, view)) {
            eventBus.postEvent(event);
        }

        // Bind components a second time, after the event has been dispatched
        BindableComponent.bindAll(springModel);

        // Template path built from the view identifier
        return Strings.concat(VIEW_DIRECTORY, Urls.SEPARATOR, view.getId());
    }

}
