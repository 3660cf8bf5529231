package fr.valnoren.boot.ui;

import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.i18n.MessageSource;
import fr.valnoren.boot.i18n.StandardMessageSources;
import fr.valnoren.boot.identity.IdGenerator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base class of the presentation components, rendered by a {@link fr.valnoren.boot.ui.rendering.Renderer}.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class Component {

	/**
	 * Name of the request scoped bean giving the ids of the components created without one.
	 */
	public static final String ID_GENERATOR_ID = "componentIdGenerator";

	private final String id;
	private boolean visible = true;
	private String tooltip;

	/**
	 * The id comes from the "componentIdGenerator" bean of the current request; outside a request (as for the
	 * shared instances of static fields) the component has no id.
	 */
	protected Component() {
		this(null);
	}

	/**
	 * @param id the id of the component, or {@code null} to generate one.
	 */
	protected Component(final String id) {
		this.id = id != null ? id
			: Result.of(() -> fr.valnoren.boot.cdi.Component.get(ID_GENERATOR_ID, IdGenerator.class).generateId()).orElse(null);
	}

	/**
	 * @return the message source of the commands (button names, tooltips).
	 */
	public MessageSource getCommandMessageSource() {
		return StandardMessageSources.forCommand();
	}
}
