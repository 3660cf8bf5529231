package fr.valnoren.boot.ui.component;

import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.util.Registry;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.ui.Model;

/**
 * A component binding its data into the Spring model before the view is rendered.
 *
 * <p>Each instance registers itself in the request's "{@value #REGISTRY_ID}", so {@link #bindAll(Model)} reaches every
 * bindable component of the view.</p>
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class BindableComponent extends Component {

	public static final String REGISTRY_ID = "bindableComponentRegistry";

	@SuppressWarnings("unchecked")
	private static Registry<BindableComponent> getRegistry() {
		return fr.valnoren.boot.cdi.Component.get(REGISTRY_ID, Registry.class);
	}

	/**
	 * Binds every component registered in the current request.
	 */
	public static void bindAll(final Model springModel) {
		// A copy, since binding may create and register components.
		for (final BindableComponent component : List.copyOf(getRegistry().getAll())) {
			component.bind(springModel);
		}
	}

	/**
	 * Outside a request (no registry), the component is not registered.
	 */
	protected BindableComponent() {
		Result.of(() -> {
			getRegistry().register(this);
			return this;
		});
	}

	public abstract void bind(Model springModel);
}
