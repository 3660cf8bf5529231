package fr.valnoren.boot.mvc.controller;

import fr.valnoren.boot.mvc.Model;
import fr.valnoren.boot.mvc.StandardRoutes;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.mvc.util.CommandResult;
import fr.valnoren.boot.mvc.view.EditionView;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.ui.form.binding.BindingContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Abstract class used by all CRUD controllers of an application, that is controllers handling create / read / update
 * / delete operations.
 *
 * @param <M>  The type of models managed by this controller.
 * @param <V>  The type of views managed by this controller.
 * @param <EV> The type of views used for model edition by this controller.
 */
public abstract class AbstractCrudController<M extends Model, V extends View, EV extends EditionView<M>>
        extends AbstractRuController<M, V, EV> {

    // --------------------------------------------------- CONSTRUCTORS ---------------------------------------------------

    /**
     * Constructor that builds a new controller from the given view and initializes its {@link #getEventBus()},
     * {@link #getView()}, and {@link #getEditionView()} properties.
     *
     * @param eventBus The event bus used to communicate between the controller and the view.
     * @param view     The view of the controller.
     */
    @Autowired
    protected AbstractCrudController(final DispatchEventBus eventBus, final V view, final EV editionView) {
        super(eventBus, view, editionView);
    }

    // ----------------------------------------------------- ROUTES -------------------------------------------------------

    /**
     * Spring MVC request mapping configured to match the route of the user interface that allows to create new models.
     * On a post-back, this method reuses the model bound by the {@link BindingContext}; otherwise it creates a new one
     * with {@link #createModel()}. It then calls {@link #getOnEditMethod()} to let custom subclasses execute their
     * custom logic, and binds data from {@link #getEditionModel()} into {@link #getEditionView()} before returning it.
     *
     * @param springModel        Spring's model corresponding to the user interface that will be rendered.
     * @param redirectAttributes The Spring Model into which to bind data to load when redirecting the user to another
     *                           view if such an operation is needed.
     * @throws Exception If an error occurs while creating or binding a new model on the view.
     */
    @Override
    @SuppressWarnings("unused")
    @GetMapping(StandardRoutes.CREATE)
    public String createRoute(final org.springframework.ui.Model springModel,
                              final RedirectAttributes redirectAttributes) throws Exception {

        // Create or reuse bound model depending on context
        final BindingContext bindingContext = BindingContext.getInstance();
        final M editionModel;
        // On a post-back the object bound by the previous submission is reused so that entered
        // values survive; without a bound object a fresh model is created.
        if (bindingContext.isPostBack() && bindingContext.getBoundObject() != null) {
            // The unchecked cast relies on the binding context holding an M, which is what
            // setEditionModel stores for this controller.
            @SuppressWarnings("unchecked") final M m = (M) bindingContext.getBoundObject();
            editionModel = m;
        } else {
            editionModel = createModel();
        }

        // Bind model to view and return it
        setEditionModel(springModel, editionModel);
        // onEdit runs after the model is registered, so it can read and adjust it through
        // getEditionModel().
        getOnEditMethod().invoke(springModel, redirectAttributes, this);
        return goToView(getEditionView(), springModel);
    }

    /**
     * Requests deletion of the model registered under the given UID. This method fetches the request parameter
     * {@code uid} and then deletes the resulting model (if any) by calling {@link #deleteModel(String)}.
     *
     * @param uid                The UID of the model to delete.
     * @param springModel        Spring's model corresponding to the user interface that will be rendered.
     * @param redirectAttributes The Spring Model into which to bind data to load when redirecting the user to another
     *                           view if such an operation is needed.
     * @return The route to redirect to, as indicated by {@link #getDeletionRedirectLink()}.
     */
    @SuppressWarnings("unused")
    @GetMapping(StandardRoutes.DELETE)
    public String deleteRoute(@RequestParam final String uid,
                              final org.springframework.ui.Model springModel,
                              final RedirectAttributes redirectAttributes) {
        final CommandResult result;
        try {
            // Spring rejects a request without uid before this method runs, because the parameter
            // is required by default. Any exception from deleteModel becomes a FAILURE result
            // instead of propagating.
            deleteModel(uid);
            result = new CommandResult("delete", ExecutionStatus.SUCCESS);
            // Events go to redirectAttributes because this route always answers with a redirect,
            // not a rendered view.
            getEventBus().postEvent(toApplicationEvent(result, null), redirectAttributes);
        } catch (Exception ex) {
            // TODO: log exception
            ex.printStackTrace();
            // The exception's localized message, which may be null, becomes the failure text.
            final CommandResult errorResult = new CommandResult("delete", ExecutionStatus.FAILURE, ex.getLocalizedMessage());
            getEventBus().postEvent(toApplicationEvent(errorResult, null), redirectAttributes);
        }
        // Success and failure both redirect to the same link; only the posted event differs.
        return redirectToRoute(getDeletionRedirectLink());
    }

    /**
     * Gets the route that this controller must redirect to after it processed the deletion of a model.
     *
     * @return The link to redirect to when the deletion of a model ends.
     */
    public String getDeletionRedirectLink() {
        // Defaults to the post-save destination: the list route carrying the edition view's URL
        // parameters.
        return getEditionSuccessRedirectLink();
    }

    // ----------------------------------------------- MISCELLANEOUS ------------------------------------------------------

    @Override
    protected M getModel() throws Exception {
        // Reads uid from the current request and throws IllegalArgumentException when it is
        // absent.
        return getModel(getRequestModelUid());
    }

    /**
     * Gets the model based on its UID.
     *
     * @param uid The UID of the model to retrieve.
     * @return The model that corresponds to the given UID, or {@code null} if no such model exists.
     * @throws Exception If an error occurs while retrieving the model.
     */
    protected abstract M getModel(String uid) throws Exception;

    /**
     * Deletes the model based on its UID.
     *
     * @param uid The UID of the model to delete.
     * @throws Exception If an error occurs while deleting the model.
     */
    protected abstract void deleteModel(String uid) throws Exception;

}
