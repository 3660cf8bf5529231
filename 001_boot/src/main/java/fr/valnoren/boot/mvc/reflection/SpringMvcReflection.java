package fr.valnoren.boot.mvc.reflection;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.web.WebContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Réflexion Spring MVC.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SpringMvcReflection {

	/**
	 * Obtenir une méthode de classe injectable. On suppose que les paramètres de la méthode sont injectables dans tous
	 * les cas.
	 * <p>
	 * Les paramètres de la méthodes valent :
	 * </p>
	 * <ul>
	 * <li>des paramètres statiques fixés lors de l'appel</li>
	 * <li>le modèle Spring MVC de la page (le cas échéant)</li>
	 * <li>les attributs de redirection (le cas échéant)</li>
	 * <li>la requête (le cas échéant)</li>
	 * <li>la réponse (le cas échéant)</li>
	 * <li>les attributs de modèle</li>
	 * <li>autre composant de collaboration</li>
	 * </ul>
	 * 
	 * @param <T>
	 *            le type de la valeur de la méthode.
	 * @param type
	 *            la classe contenant la méthode.
	 * @param name
	 *            le nom de la méthode.
	 * @return la méthode injectable à invoquer (la méthode peut ne pas exister, il n'y a pas d'erreur).
	 */
	public static <T> InjectableMethod<T> getInjectableMethod(@NonNull final Class<?> type,
			@NonNull final String name) {
		// The name must match exactly; among overloads, the one with the most parameters is used.
		return getInjectableMethod(type, method -> method.getName().equals(name));
	}

	/**
	 * Obtenir une méthode de classe injectable. On suppose que les paramètres de la méthode sont injectables dans tous
	 * les cas.
	 * <p>
	 * Les paramètres de la méthodes valent :
	 * </p>
	 * <ul>
	 * <li>des paramètres statiques fixés lors de l'appel</li>
	 * <li>le modèle Spring MVC de la page (le cas échéant)</li>
	 * <li>les attributs de redirection (le cas échéant)</li>
	 * <li>la requête (le cas échéant)</li>
	 * <li>la réponse (le cas échéant)</li>
	 * <li>les attributs de modèle</li>
	 * <li>autre composant de collaboration</li>
	 * </ul>
	 * 
	 * @param <T>
	 *            le type de la valeur de la méthode.
	 * @param type
	 *            la classe contenant la méthode.
	 * @param predicate
	 *            le prédicat de qualification de la méthode.
	 * @return la méthode injectable à invoquer (la méthode peut ne pas exister, il n'y a pas d'erreur).
	 */
	@SuppressWarnings("unchecked")
	public static <T> InjectableMethod<T> getInjectableMethod(@NonNull final Class<?> type,
			@NonNull final Predicate<Method> predicate) {
		// Rechercher la méthode qualifiée ayant le plus de paramètres
		final Optional<Method> methodOption = Reflection.methods(type, true, false).filter(predicate)
				.max((m1, m2) -> m1.getParameterCount() > m2.getParameterCount() ? 1 : -1);

		// Retourner une méthode vide en cas d'échec
		if (methodOption.isEmpty()) {
			// With no matching method, every call returns null, the same result as a method that
			// returns null.
			return (springModel, redirectAttributes, instance, args) -> null;
		}

		// Préparer l'invocation contrôlée de la méthode
		final Method method = methodOption.get();

		// Done once at lookup, so non-public methods can be invoked on every later call.
		method.setAccessible(true);

		// Injecter tous les paramètres de la méthode à partir du service Spring MVC
		final Parameter[] parameters = method.getParameters();

		// Parameters are resolved once; each invocation builds a fresh argument array.
		return (springModel, redirectAttributes, instance, args) -> {
			final Object[] arguments = new Object[parameters.length];

			// Copier les paramètres statiques passés à la méthode avant l'appel
			System.arraycopy(args, 0, arguments, 0, args.length);

			// Injecter les paramètres restants après les paramètres statiques
			final WebContext webContext = WebContext.get();

			// Static args fill the leading positions and the rest are injected. For example,
			// m(String id, Model model, Service s) with args ("42") gets id="42", the page model
			// and the Service component. More args than parameters makes arraycopy throw.
			for (int i = args.length; i < parameters.length; i++) {
				final Parameter parameter = parameters[i];
				final Class<?> parameterType = parameter.getType();

				// RedirectAttributes extends Model, so it is told apart inside this branch; any
				// other Model type receives springModel.
				if (Model.class.isAssignableFrom(parameterType)) {
					arguments[i] = !RedirectAttributes.class.isAssignableFrom(parameterType) ? springModel
							: redirectAttributes;
				} else if (HttpServletRequest.class.isAssignableFrom(parameterType)) {
					// Request and response come from the WebContext of the current call, not from
					// the lookup time.
					arguments[i] = webContext.getRequest().unwrap();
				} else if (HttpServletResponse.class.isAssignableFrom(parameterType)) {
					arguments[i] = webContext.getResponse().unwrap();
				} else {
					// Le paramètre est soit un attribut de modèle, soit un composant Spring
					// Merged, so that @ModelAttribute("x") (value) is read as the name it is an alias of
					final ModelAttribute modelAttribute = AnnotatedElementUtils.findMergedAnnotation(parameter, ModelAttribute.class);

					// A missing model attribute is injected as null.
					if (modelAttribute != null) {
						// Le nom de l'attribut est déduit du type du paramètre s'il n'est pas précisé
						final String modelName = modelAttribute.name();

						// An empty name falls back to the uncapitalized simple type name, e.g.
						// UserForm gives "userForm".
						arguments[i] = springModel.getAttribute(
								!modelName.isEmpty() ? modelName : Strings.uncapitalize(parameter.getType().getSimpleName()));
					} else {
						final Qualifier qualifierAttribute = parameter.getAnnotation(Qualifier.class);

						// An explicit qualifier selects the component by name; otherwise it is
						// looked up by type.
						if (qualifierAttribute != null) {
							arguments[i] = Component.get(qualifierAttribute.value());
						} else {
							arguments[i] = Component.get(parameter.getType());
						}
					}
				}
			}

			try {
				return (T) method.invoke(instance, arguments);
			} catch (final InvocationTargetException ex) {
				// The target's own exception is rethrown so callers see it unwrapped; an Error
				// cause stays wrapped in InvocationTargetException.
				final Throwable cause = ex.getCause();

				if (cause instanceof Exception) {
					throw (Exception) cause;
				}

				throw ex;
			}
		};
	}

	/**
	 * Cette interface définit une méthode qui peut être invoquée.
	 * 
	 * @param <T>
	 *            le type de la valeur de la méthode.
	 */
	@SuppressWarnings("java:S112") // Autoriser la génération d'exceptions
	@FunctionalInterface
	public static interface InjectableMethod<T> {

		/**
		 * Invoquer la méthode.
		 * 
		 * @param springModel
		 *            le modèle Spring.
		 * @param redirectAttributes
		 *            les attributs de redirection.
		 * @param instance
		 *            l'instance pour laquelle la méthode doit être invoquée.
		 * @param args
		 *            les paramètres statiques de l'invocation.
		 * @return la valeur de la méthode.
		 * @throws Exception
		 *             si une erreur s'est produite.
		 */
		T invoke(Model springModel, RedirectAttributes redirectAttributes, Object instance, Object... args)
				throws Exception;

	}

}
