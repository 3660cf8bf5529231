package fr.valnoren.boot.mvc.view;

import fr.valnoren.boot.i18n.MessageSource;
import fr.valnoren.boot.i18n.StandardMessageSources;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.mvc.event.ApplicationEvent;
import fr.valnoren.boot.mvc.event.EventBus;
import fr.valnoren.boot.mvc.util.SessionParameterContext;
import fr.valnoren.boot.mvc.util.UrlParameterContext;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.ui.Component;

import jakarta.annotation.PostConstruct;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.ui.Model;

/**
 * Cette classe est la super-classe commune des classes d'implémentation des vues.
 */
public abstract class AbstractView implements View {

	// Définir le code message pour le nom de la vue associé à une vue
	private static final String NAME_MESSAGE_CODE = "name";

	// Définir le suffixe des classes de vue d'implémentation
	private static final String IMPLEMENTATION_SUFFIX = "Impl";

	/**
	 * Le code de vue de la vue.
	 */
	private String id;

	/**
	 * Le bus de gestion des évènements.
	 */
	@Getter
	@Lazy
	@Autowired
	private EventBus<ApplicationEvent> eventBus;

	/**
	 * Le contexte des paramètres d'URL.
	 */
	@Getter
	@Lazy
	@Autowired
	private UrlParameterContext urlParameterContext;

	/**
	 * Le contexte des paramètres de session.
	 */
	@Getter
	@Lazy
	@Autowired
	private SessionParameterContext sessionParameterContext;

	/**
	 * La source messages de base.
	 */
	@Getter
	@Autowired
	private MessageSource baseMessageSource;

	/**
	 * La source messages pour les commandes.
	 */
	@Getter
	private MessageSource commandMessageSource;

	/**
	 * La source messages pour la vue.
	 */
	@Getter
	private MessageSource messageSource;

	/**
	 * Obtenir le code de la vue. Calculer le code à partir du nom de la classe si nécessaire.
	 */
	@Override
	public String getId() {
		// Computed lazily from the runtime class, e.g. UserListViewImpl gives "UserListView";
		// without the suffix the simple name is used as is.
		if (id == null) {
			final String className = this.getClass().getSimpleName();

			id = className.endsWith(IMPLEMENTATION_SUFFIX)
					? className.substring(0, className.length() - IMPLEMENTATION_SUFFIX.length())
					: className;
		}

		return id;
	}

	/**
	 * Obtenir le nom de la vue. La méthode peut être redéfinie pour intégrer des paramètres.
	 * 
	 * @return le nom de la vue.
	 */
	public String getName() {
		// Depends on init() having set messageSource; before that this fails with a
		// NullPointerException.
		return this.getMessage(NAME_MESSAGE_CODE);
	}

	/**
	 * Obtenir le nom de l'application courante.
	 * 
	 * @return le nom de l'application.
	 */
	public String getApplicationName() {
		return ApplicationContext.getApplicationName();
	}

	/**
	 * Vérifier si un profil donné est actif.
	 * 
	 * @param profile
	 *            le profil d'application à tester.
	 * @return indicateur de profil actif.
	 */
	public boolean isProfileActive(@NonNull final String profile) {
		return ApplicationContext.isActiveProfile(profile);
	}

	protected String getCommandMessage(@NonNull final String commandId, final Object... args) {
		// Command messages come from one source shared by all views, not the view's own.
		return commandMessageSource.getMessage(commandId, args);
	}

	protected String getMessage(final String code, final Object... args) {
		return messageSource.getMessage(code, args);
	}

	/**
	 * Obtenir le composant attaché au chemin de navigation donné à partir de la vue.
	 * 
	 * @param componentFieldId
	 *            le identifiant du champ composant.
	 * @return le composant obtenu.
	 */
	public Component getComponent(@NonNull final String componentFieldId) {
		// The field path is resolved against this view; a value that is not a Component fails the
		// cast.
		return (Component) Reflection.getBeanFieldPathValue(this, componentFieldId);
	}

	/**
	 * Initialiser les sources messages puis les composants.
	 */
	@PostConstruct
	protected void init() {
		// Message sources are set before initComponents so subclasses can already use getMessage
		// there.
		messageSource = StandardMessageSources.forView(this.getClass());
		commandMessageSource = StandardMessageSources.forCommand();

		// Déléguer les initialisations des composants spécifiques
		this.initComponents();
	}

	/**
	 * Déclarer la vue dans le modèle sous l'attribut "this".
	 * 
	 * @param springModel
	 *            le modèle porteur de l'attribut.
	 */
	@Override
	public void bind(final Model springModel) {
		// Templates reach the view as "this"; any earlier attribute with that name is replaced.
		springModel.addAttribute("this", this);
	}

	/**
	 * Called from init() once the message sources are available.
	 */
	protected void initComponents() {
		// Rien à faire par défaut
	}

}
