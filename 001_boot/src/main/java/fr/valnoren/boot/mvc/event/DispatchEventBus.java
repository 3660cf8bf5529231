package fr.valnoren.boot.mvc.event;

import fr.valnoren.boot.ui.event.DispatchableEvent;
import fr.valnoren.boot.web.WebContext;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.ui.Model;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Cette classe est la gestionnaire des évènements d'application hérités de la classe {@link DispatchableEvent}.
 */
public class DispatchEventBus extends EventBus<DispatchableEvent> {

	/**
	 * All overloads and getEvent share this key, so each scope holds at most one event and a later
	 * post replaces the earlier one.
	 */
	private static final String MODEL_ATTRIBUTE_NAME = "__eventBus";

	/**
	 * Construire le gestionnaire d'évènement.
	 * 
	 * @param eventPublisher
	 *            le publieur d'évènement.
	 */
	public DispatchEventBus(final ApplicationEventPublisher eventPublisher) {
		super(eventPublisher);
	}

	/**
	 * Poster l'évènement en tant qu'attribut de la requête.
	 * 
	 * @param event
	 *            l'évènement d'application.
	 * @param request
	 *            la requête actuelle
	 */
	public void postEvent(@NonNull final DispatchableEvent event, @NonNull final HttpServletRequest request) {
		// A request attribute lives only for the current request and is lost on redirect.
		request.setAttribute(MODEL_ATTRIBUTE_NAME, event);
	}

	/**
	 * Poster l'évènement après redirection.
	 * 
	 * @param event
	 *            l'évènement.
	 * @param redirectAttributes
	 *            les attributs de redirection.
	 */
	public void postEvent(@NonNull final DispatchableEvent event,
			@NonNull final RedirectAttributes redirectAttributes) {
		// A flash attribute survives one redirect and shows up in the model of the target request.
		redirectAttributes.addFlashAttribute(MODEL_ATTRIBUTE_NAME, event);
	}

	/**
	 * Poster l'évènement dans le model.
	 * 
	 * @param event
	 *            l'évènement.
	 * @param springModel
	 *            le modèle Spring.
	 */
	public void postEvent(@NonNull final DispatchableEvent event, @NonNull final Model springModel) {
		springModel.addAttribute(MODEL_ATTRIBUTE_NAME, event);
	}

	/**
	 * Récupérer l'évènement posté dans le modèle ou, à défaut, dans le contexte de la requête.
	 * 
	 * @return l'évènement obtenu.
	 *
	 * @param springModel
	 *            le modèle Spring.
	 */
	public DispatchableEvent getEvent(@NonNull final Model springModel) {
		// The model is checked first, so an event posted to the model or carried over as a flash
		// attribute wins over a request attribute; null when nothing was posted.
		final DispatchableEvent result = (DispatchableEvent) springModel.getAttribute(MODEL_ATTRIBUTE_NAME);
		return result != null ? result
				: (DispatchableEvent) ((HttpServletRequest) WebContext.get().getRequest().unwrap())
						.getAttribute(MODEL_ATTRIBUTE_NAME);
	}

}
