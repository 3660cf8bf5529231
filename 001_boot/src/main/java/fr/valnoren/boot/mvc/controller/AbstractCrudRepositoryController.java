package fr.valnoren.boot.mvc.controller;

import fr.valnoren.boot.data.DataRepository;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.mvc.model.DataModel;
import fr.valnoren.boot.mvc.view.EditionView;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

/**
 * Abstract base class for all CRUD MVC controllers that handle create / read / update / delete operations.
 * This class provides basic support for model access and management.
 * <p>
 * By default, this class implements both the {@link #getModel(String)} and {@link #deleteModel(String)} methods by using
 * {@link #getRepository()}. Also, the {@link #saveModel(DataModel)} method is implemented by calling
 * {@link DataRepository#saveItem(Object)} on the {@link #getRepository()}.
 * </p>
 *
 * @param <M>  The type of editable model managed by this controller.
 * @param <V>  The type of view managed by this controller.
 * @param <EV> The type of view used to let the user edit models.
 */
@Getter(AccessLevel.PROTECTED)
public abstract class AbstractCrudRepositoryController<M extends DataModel<?>, V extends View, EV extends EditionView<M>>
        extends AbstractCrudController<M, V, EV> {

    /**
     * The repository of models used by this controller.
     */
    private final DataRepository<M> repository;

    /**
     * Constructor that builds a new controller from the given view and initializes its {@link #getEventBus()},
     * {@link #getView()}, and {@link #getRepository()} properties.
     *
     * @param eventBus   The event bus used to communicate between the controller and the view.
     * @param view       The view manager by the controller.
     * @param repository The repository of models handled by this controller.
     */
    protected AbstractCrudRepositoryController(final DispatchEventBus eventBus, final V view, final EV editionView,
                                               @NonNull DataRepository<M> repository) {
        super(eventBus, view, editionView);
        // The constructor throws NullPointerException on a null repository, so the methods below
        // never see one.
        this.repository = repository;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation calls {@code findItem(uid)} on the repository returned by {@link #getRepository()}.
     * </p>
     */
    @Override
    public M getModel(final String uid) throws Exception {
        // An absent item becomes null, which editRoute replaces with a fresh model from
        // createModel().
        return repository.findItem(uid).orElse(null);
    }

    /**
     * {@inheritDoc}
     * <p>This implementation calls {@link DataRepository#saveItem(Object)} on {@link #getRepository()}.</p>
     */
    @Override
    public void saveModel(final M model) throws Exception {
        // Errors propagate to saveRoute, which reports them as a save FAILURE and shows the
        // edition view again.
        repository.saveItem(model);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation calls {@code deleteItem(uid)} on the repository returned by {@link #getRepository()}.
     * </p>
     */
    @Override
    public void deleteModel(final String uid) throws Exception {
        repository.deleteItem(uid);
    }

}
