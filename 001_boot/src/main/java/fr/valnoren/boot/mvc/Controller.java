package fr.valnoren.boot.mvc;

import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.spring.web.RequestRouter;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpMethod;

/**
 * This interface must be implemented by every MVC controller of an application.
 */
public interface Controller extends RequestRouter {

    /**
     * Gets the dispatch event bus that allows communication between the controller and the view it manages.
     *
     * @return The dispatch event bus used by this controller and its view.
     */
    DispatchEventBus getEventBus();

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
    void changeRouteMethod(HttpServletRequest request, HttpServletResponse response, HttpMethod method) throws ServletException, IOException;

    /**
     * Redirects to the given route.
     *
     * @param routeLink The route link to redirect to.
     * @return A string representing the redirect operation as expected by a Spring MVC controller.
     */
    String redirectToRoute(String routeLink);

    /**
     * Binds data corresponding to the given view into the given Spring {@link org.springframework.ui.Model}, then
     * returns the template that must be used to render the view.
     *
     * @param view        The view for which to gather data to bind into this controller's {@code springModel}.
     * @param springModel Spring's {@link org.springframework.ui.Model} corresponding to the user interface that will
     *                    be rendered.
     * @return The path of the template to use for rendering the user interface.
     */
    String goToView(View view, org.springframework.ui.Model springModel);

}
