package fr.valnoren.boot.mvc.controller;

import fr.valnoren.boot.mvc.Model;
import fr.valnoren.boot.mvc.StandardRoutes;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.mvc.event.ApplicationEvent;
import fr.valnoren.boot.mvc.event.CommandExecutionEvent;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.mvc.reflection.SpringMvcReflection;
import fr.valnoren.boot.mvc.util.CommandResult;
import fr.valnoren.boot.mvc.view.EditionView;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.ui.command.RouteCommand;
import fr.valnoren.boot.ui.event.PostBackEvent;
import fr.valnoren.boot.ui.form.binding.Binding;
import fr.valnoren.boot.ui.form.binding.BindingContext;
import fr.valnoren.boot.web.WebContext;

import jakarta.validation.Valid;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Abstract class used by all Read/Update controllers of an application, that is controllers fetching and saving models.
 *
 * @param <M>  The type of models managed by this controller.
 * @param <V>  The type of views managed by this controller.
 * @param <EV> The type of views used for model edition by this controller.
 */
@Getter(AccessLevel.PROTECTED)
public abstract class AbstractRuController<M extends Model, V extends View, EV extends EditionView<M>>
        extends AbstractController<V> {

    /**
     * The method called when user is on edition route. It is overridable by custom subclasses.
     */
    @Getter(AccessLevel.PROTECTED)
    private final SpringMvcReflection.InjectableMethod<Void> onEditMethod;
    /**
     * The view used for rendering model edition.
     */
    @Getter
    private final EV editionView;

    /**
     * Route to go to after a model edition or creation has been saved. Default implementation returns a link to
     * {@link StandardRoutes#LIST} carrying the URL parameters of {@link #getEditionView()}.
     *
     * @return The link corresponding to the route to go to when model edition is complete.
     * @see #getEditionFailureRedirectLink()
     */
    protected String getEditionSuccessRedirectLink() {
        // Passes the edition view's URL parameters on, so the list route receives the same
        // parameters the edition view had.
        final var parameterMap = editionView.getUrlParameterContext().toParameterMap();
        return new RouteCommand(StandardRoutes.LIST, true).toLink(parameterMap);
    }

    /**
     * Route to go to when the model to edit fails to be loaded (see
     * {@link #editRoute(org.springframework.ui.Model, RedirectAttributes)} for the logic implemented).
     *
     * @return The link corresponding to the route to go to when model loading fails.
     * @see #getEditionSuccessRedirectLink()
     */
    protected String getEditionFailureRedirectLink() {
        // Unlike the success link, this carries no URL parameters from the edition view.
        return new RouteCommand(StandardRoutes.LIST, true).toLink();
    }

    /**
     * Constructor that builds a new controller from the given view and initializes its
     * {@link #getEventBus()}, {@link #getView()}, {@code #getOnEditMethod()} and {@link #getEditionView()}
     * properties.
     *
     * @param eventBus    The event bus used to communicate between the controller and the view.
     * @param view        The view manager by the controller.
     * @param editionView The view used for model edition.
     */
    @Autowired
    protected AbstractRuController(final DispatchEventBus eventBus, final V view, @NonNull final EV editionView) {
        super(eventBus, view);
        // Passing getClass() lets a subclass's onEdit override be the one invoked by the create,
        // edit and save routes.
        onEditMethod = SpringMvcReflection.getInjectableMethod(getClass(), "onEdit");
        this.editionView = editionView;
    }

    // ----------------------------------------------------- ACCESSORS ----------------------------------------------------

    /**
     * Gets the model being edited regardless of edition mode.
     *
     * @return The {@link M} currently being edited.
     */
    protected M getEditionModel() {
        // Returns whatever was last set on the edition view by setEditionModel.
        return getEditionView().getEditionModel();
    }

    /**
     * Sets the model being edited after using the given {@link BindingContext} to repopulate it from last POST
     * operation, and reinjects the result into Spring's model so that it gets accessible in templates with the
     * {@code editionModel} expression. Then, sets the same object as {@link #getEditionView()}'s edition model of view.
     *
     * @param springModel   Spring's {@link org.springframework.ui.Model} that represents the current view being loaded.
     * @param editionModel  The model to bind to the view.
     */
    protected void setEditionModel(final org.springframework.ui.Model springModel, final M editionModel) {

        // Bind latest values of edited fields into the model
        final M m;
        final BindingContext bindingContext = BindingContext.getInstance();
        // Only a post-back has a pending event naming a field whose latest raw value must be
        // copied into the model.
        if (bindingContext.isPostBack()) {
            // Assumes the pending event on a post-back is a PostBackEvent; another type throws
            // ClassCastException and a missing event throws NullPointerException.
            final PostBackEvent postBackEvent = (PostBackEvent) getEventBus().getEvent(springModel);
            final String boundFieldPath = postBackEvent.getBoundFieldPath();
            // A post-back without a bound field path leaves the model unchanged.
            if (boundFieldPath != null) {
                m = bindEditionModel(editionModel, bindingContext, boundFieldPath);
            } else {
                m = editionModel;
            }
        } else {
            m = editionModel;
        }

        // Register bound model to be reused if new validation errors are encountered
        bindingContext.setBoundObject(m);

        // Register model to template engine so that it gets accessible in the view
        springModel.addAttribute("editionModel", m);

        // Register model in associated view so that it finds its way to the user interface
        getEditionView().setEditionModel(m);
    }

    /**
     * Fetches the latest known value of {@code boundFieldPath} from the given {@link BindingContext} and binds it to
     * the given {@code editionModel}.
     *
     * @param editionModel    The model to bind to the view.
     * @param bindingContext  The binding context for which to fetch the latest value of {@code boundFieldPath}.
     * @param boundFieldPath  The current edition model field path corresponding to the point of binding context from
     *                        where to fetch the last value to reuse in the returned model.
     */
    protected M bindEditionModel(final M editionModel, final BindingContext bindingContext, final String boundFieldPath) {
        // The value is written through a Binding on editionModel, and the same instance is
        // returned rather than a copy.
        final Binding binding = new Binding(editionModel, boundFieldPath);
        // The raw value is taken from the context's binding for the same field path.
        binding.setValue(bindingContext.getBinding(boundFieldPath).getRawValue());
        return editionModel;
    }

    // ----------------------------------------------------- ROUTES -------------------------------------------------------

    /**
     * Spring MVC request mapping configured to match the route of the user interface that allows to create new models.
     * This method binds a model created by {@link #createModel()} as edition model, calls {@link #getOnEditMethod()}
     * to let custom subclasses execute their custom logic, and then returns {@link #getEditionView()}.
     *
     * @param springModel        Spring's model corresponding to the user interface that will be rendered.
     * @param redirectAttributes The Spring Model into which to bind data to load when redirecting the user to another
     *                           view if such an operation is needed.
     * @throws Exception If an error occurs while creating or binding a new model on the view.
     */
    @SuppressWarnings("unused")
    @GetMapping(StandardRoutes.CREATE)
    public String createRoute(final org.springframework.ui.Model springModel,
                              final RedirectAttributes redirectAttributes) throws Exception {

        // Create model
        setEditionModel(springModel, createModel());

        // Run custom processing if any and return edition view
        onEditMethod.invoke(springModel, redirectAttributes, this);
        return goToView(editionView, springModel);
    }

    /**
     * Spring MVC request mapping configured to match the route corresponding to a model edition operation, that is
     * when the user is <strong>not</strong> creating, but editing a model.
     * <p>
     * What this method does depends on whether model fetching succeeds or not:
     * <ul>
     * <li>
     *     When the model is fetched successfully, this method binds it (or a new model from {@link #createModel()} if
     *     none was found) as edition model, calls {@link #getOnEditMethod()} to let custom subclasses execute their
     *     custom logic, and returns {@link #getEditionView()};
     * </li>
     * <li>
     *     When an error occurs while fetching the model to edit, this method generates a failure event containing it
     *     into {@code redirectAttributes} and then redirects the user to the route indicated by
     *     {@link #getEditionFailureRedirectLink()}.
     * </li>
     * </ul>
     * </p>
     *
     * @param springModel        Spring's model corresponding to the user interface that will be rendered.
     * @param redirectAttributes The Spring Model into which to bind data to load when redirecting the user to another
     *                           view if such an operation is needed.
     * @throws Exception If an error occurs while loading a model.
     */
    @SuppressWarnings("unused")
    @GetMapping(StandardRoutes.EDIT)
    public String editRoute(final org.springframework.ui.Model springModel,
                            final RedirectAttributes redirectAttributes) throws Exception {
        // Any exception, including the IllegalArgumentException for a missing uid and anything
        // thrown by onEdit or goToView, ends in a redirect carrying an edit FAILURE event.
        try {
            // Edit model bound to view
            M model = getModel();
            // A null from getModel, meaning no model has that UID, opens the edition view on a
            // fresh model instead of failing.
            model = model == null ? createModel() : model;
            setEditionModel(springModel, model);

            // Run custom processing if any and return edition view
            onEditMethod.invoke(springModel, redirectAttributes, this);
            return goToView(editionView, springModel);
        } catch (Exception ex) {
            // TODO: log exception
            ex.printStackTrace();

            // Generate event containing failure message
            final CommandResult result = new CommandResult("edit", ExecutionStatus.FAILURE, ex.getLocalizedMessage());
            // The model is passed only for subclasses that override toApplicationEvent; the
            // default ignores it.
            final ApplicationEvent event = toApplicationEvent(result, getEditionModel());
            // The failure event goes to redirectAttributes because this branch redirects instead
            // of rendering.
            getEventBus().postEvent(event, redirectAttributes);

            // Finally redirect user to failure route
            return redirectToRoute(getEditionFailureRedirectLink());
        }
    }

    /**
     * Spring MVC request mapping configured to match the route triggered when the user clicks on the "Save" button.
     * This method checks the status of the model under edition by calling {@link #validateModel(Model, BindingResult)},
     * and calls {@link #getOnEditMethod()} if an error is encountered. Otherwise, it saves the model by calling
     * {@link #saveModel(Model)}, and redirects the user to a route indicated by {@link #getEditionSuccessRedirectLink()}.
     *
     * @param model                      The model to save.
     * @param bindingResult              The result of the binding operation associated to {@code model}.
     * @param springModel                Spring's model corresponding to the user interface that will be rendered.
     * @param redirectAttributes         The Spring Model into which to bind data to load when redirecting the user to
     *                                   another view if such an operation is needed.
     * @throws Exception If an error occurs while saving a model.
     */
    @SuppressWarnings("unused")
    @PostMapping(StandardRoutes.SAVE)
    public String saveRoute(@Valid @ModelAttribute("editionModel") final M model,
                            final BindingResult bindingResult,
                            final org.springframework.ui.Model springModel,
                            final RedirectAttributes redirectAttributes) throws Exception {
        // BindingResult must directly follow the @Valid parameter; otherwise Spring throws on
        // validation errors instead of calling this method, and validateModel is never reached.
        if (validateModel(model, bindingResult)) {
            // Save model in database, then return OK if no error occurred
            try {
                saveModel(model);
                final CommandResult succeededResult = new CommandResult("save", ExecutionStatus.SUCCESS);
                getEventBus().postEvent(toApplicationEvent(succeededResult, model), redirectAttributes);

                // Redirect to success route
                return redirectToRoute(getEditionSuccessRedirectLink());
            } catch (Exception ex) {
                // TODO: log exception
                ex.printStackTrace();

                // Generate result event
                final CommandResult failedResult = new CommandResult("save", ExecutionStatus.FAILURE, ex.getLocalizedMessage());
                // Here the event goes to springModel, not redirectAttributes, because the edition
                // view is rendered in this same request.
                getEventBus().postEvent(toApplicationEvent(failedResult, model), springModel);
                setEditionModel(springModel, model);

                // Run custom processing if any
                onEditMethod.invoke(springModel, redirectAttributes, this);

                // Show edition view with error message
                return goToView(editionView, springModel);
            }
        } else {
            // The invalid model is rebound so that the form shows the submitted values and the
            // binding context keeps it for the next post-back.
            setEditionModel(springModel, model);

            // Model is NOT valid, show form with errors
            onEditMethod.invoke(springModel, redirectAttributes, this);
            return goToView(editionView, springModel);
        }
    }

    // ----------------------------------------------- MISCELLANEOUS ------------------------------------------------------

    /**
     * Override this method to execute processing needed when the user is on a route configured to edit any model
     * (edition or creation).
     * <p>
     * This method is looked up by name and invoked through {@link #getOnEditMethod()}.
     *
     * @throws Exception If an error occurs while executing this method's logic.
     */
    @SuppressWarnings("EmptyMethod")
    protected void onEdit() throws Exception {
    }

    /**
     * Validates the given model.
     *
     * @param model         The model to validate.
     * @param bindingResult The {@link BindingResult} corresponding to {@code model}.
     * @return {@code true} if model is valid, {@code false} otherwise.
     * @throws Exception If an error occurs while validating the given model.
     */
    @SuppressWarnings("SameReturnValue")
    protected boolean validateModel(final M model, final BindingResult bindingResult) throws Exception {
        // By default any binding or bean validation error makes the model invalid; overrides can
        // add checks of their own.
        return !bindingResult.hasErrors();
    }

    /**
     * Creates a new model instance.
     * <p>Implementations must return a FRESH instance of {@link M}.</p>
     *
     * @return A newly created model instance.
     */
    protected abstract M createModel();

    /**
     * Extracts the model UID passed in the parameters of {@link WebContext.Request}.
     *
     * @return The value of the {@code "uid"} request parameter.
     * @throws IllegalArgumentException If the request parameter {@code "uid"} is missing.
     */
    protected String getRequestModelUid() {
        final WebContext.Request request = WebContext.get().getRequest();
        final String uid = request.getParameter("uid");
        // Only an absent parameter is rejected; an empty uid passes this check.
        if (uid == null) {
            throw new IllegalArgumentException("uid");
        }
        return uid;
    }

    /**
     * Gets the model to edit based on a UID passed as request parameter.
     * This method is called when the user is on a edition URL. For example, if the user is on
     * {@code [application]/vehicle/edit}, then this method should return the model corresponding to the request
     * parameter {@code "uid"}: {@code [application]/vehicle/edit?uid=12345}.
     * Implementations must return the actual model corresponding to the requested UID, not a fresh instance of
     * {@link M}.
     *
     * @return The model to edit as identified by its UID.
     * @throws IllegalArgumentException If the request parameter {@code "uid"} is missing.
     * @throws Exception                If an error occurs while getting the model from its UID.
     */
    protected abstract M getModel() throws Exception;

    /**
     * Saves the given model into database.
     *
     * @param model The {@link Model} to save.
     * @throws Exception If an error occurs while saving the given model.
     */
    protected abstract void saveModel(M model) throws Exception;

    /**
     * Creates a new {@link ApplicationEvent} containing the given {@link CommandResult}.
     *
     * @param commandResult The command result to encapsulate in the event returned by this method.
     * @param model         The model linked to the event being created.
     * @return A new {@link ApplicationEvent} containing the given {@link CommandResult}.
     */
    protected ApplicationEvent toApplicationEvent(final CommandResult commandResult, final M model) {
        // The default drops the model; subclasses that need it in the event must override this
        // method.
        return new CommandExecutionEvent(commandResult);
    }

}
