package fr.valnoren.boot.mvc.controller;

import fr.valnoren.boot.mvc.Model;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.mvc.event.CommandExecutionEvent;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.mvc.reflection.SpringMvcReflection;
import fr.valnoren.boot.mvc.util.CommandResult;
import fr.valnoren.boot.ui.event.DispatchableEvent;
import fr.valnoren.boot.ui.form.binding.BindingContext;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * The base class of all MVC controllers of an application.
 *
 * @param <V> The type of views managed by this controller.
 */
public abstract class AbstractController<V extends View> extends DispatchController {

    /**
     * Looked up once at construction; startRoute passes springModel, redirectAttributes and this
     * to it on every request.
     */
    @Getter(AccessLevel.PROTECTED)
    private final SpringMvcReflection.InjectableMethod<Void> onStartMethod;
    @Getter
    private final V view;

    /**
     * Constructor that builds a new controller and initializes its {@link #getEventBus()}, and {@link #getView()} from
     * the given parameters.
     *
     * @param eventBus The event bus of the controller.
     * @param view     The view of the controller.
     */
    protected AbstractController(final DispatchEventBus eventBus, @NonNull final V view) {
        super(eventBus);
        // Passing getClass() rather than this class lets the lookup start from the concrete
        // subclass, so an overriding onStart is found.
        onStartMethod = SpringMvcReflection.getInjectableMethod(getClass(), "onStart");
        this.view = view;
    }

    /**
     * Spring MVC callback used to register custom editors in binders used by this controller.
     *
     * @param binder The binder to which custom editors must be registered.
     * @throws Exception If an error occurs while binding the controller to the view.
     * @see BindingContext#registerCustomEditors(WebDataBinder)
     */
    @InitBinder
    protected void initBinder(final WebDataBinder binder) throws Exception {

        // Registers common custom editors
        BindingContext.registerCustomEditors(binder);

        // Let custom models implement their own behavior
        Object target = binder.getTarget();
        // Only targets implementing Model add their own binder configuration, after the common
        // editors are registered; other targets, including null, keep just the common editors.
        if (target instanceof Model model) {
            model.bind(binder);
        }
    }

    /**
     * Binds the data of the view managed by this controller into the given Spring {@link org.springframework.ui.Model},
     * then returns the template that must be used to render the view.
     *
     * @param springModel Spring's model corresponding to the user interface that will be rendered.
     * @return The path of the template to use for rendering the user interface.
     * @throws NullPointerException If {@code springModel} is null.
     */
    public String bindView(@NonNull final org.springframework.ui.Model springModel) {
        return goToView(view, springModel);
    }

    /**
     * Spring MVC request mapping configured to match the route this controller must start from.
     *
     * @param springModel        Spring's model corresponding to the user interface that will be rendered.
     * @param redirectAttributes The Spring Model into which to bind data to load when redirecting the user to another
     *                           view if such an operation is needed.
     * @throws Exception If this controller needs to redirect the user but that an error occurs during redirection.
     */
    @SuppressWarnings("unused")
    @GetMapping
    public String startRoute(final org.springframework.ui.Model springModel,
                             final RedirectAttributes redirectAttributes) throws Exception {
        // onStart runs before the view is bound, so whatever it puts into springModel is available
        // when the view data is gathered.
        onStartMethod.invoke(springModel, redirectAttributes, this);
        return bindView(springModel);
    }

    /**
     * Gets the result of the last command executed by this controller, assuming such a result exists in the given
     * Spring model.
     *
     * @param springModel Spring's {@link org.springframework.ui.Model} containing the result of the last command
     *                    executed by this controller.
     * @return The result of the last command executed by this controller, or {@code null} if no command was executed
     * yet.
     * @throws NullPointerException If {@code springModel} is {@code null}.
     */
    protected CommandResult getLastCommandResult(@NonNull final org.springframework.ui.Model springModel) {
        CommandResult result = null;
        DispatchableEvent event = getEventBus().getEvent(springModel);
        // Only a CommandExecutionEvent carries a result; any other pending event, or no event at
        // all, yields null.
        if (event instanceof CommandExecutionEvent commandExecutionEvent) {
            result = commandExecutionEvent.getResult();
        }
        return result;
    }

    /**
     * Override this method to execute processing needed when the user is on this controller's start route.
     * <p>
     * This method is looked up by name and invoked through {@link #getOnStartMethod()}.
     *
     * @throws Exception If an error occurs while executing this method's logic.
     */
    @SuppressWarnings("EmptyMethod")
    protected void onStart() throws Exception {
    }

}
