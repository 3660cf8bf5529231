package fr.valnoren.boot.spring.reflection;

import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Streams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

/**
 * Classe utilitaire liée à l'introspection de code déployé avec Spring.
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SpringReflection {

	/**
	 * Indique si une instance est un proxy.
	 *
	 * @param obj L'objet à tester.
	 * @return {@code true} si l'objet est un proxy, {@code false} si l'objet est
	 * déjà l'implémentation cible.
	 */
	public static boolean isProxy(Object obj) {
		// Covers both JDK interface proxies and class-based proxies created by Spring AOP; a null
		// argument counts as not a proxy.
		return AopUtils.isAopProxy(obj);
	}

	/**
	 * Retourne l'instance cible à partir d'une instance pouvant être un proxy.
	 *
	 * @param obj L'objet à tester.
	 * @return L'objet lui-même s'il n'est pas un proxy, sinon
	 * l'implémentation cible.
	 */
	public static Object getProxyTarget(Object obj) {
		// Only one level is unwrapped: if the target is itself a proxy, it is returned as is.
		if (isProxy(obj)) {
			try {
				return ((Advised) obj).getTargetSource().getTarget();
			} catch (Exception ex) {
				// TargetSource.getTarget declares a checked Exception, so any failure is rethrown
				// unchecked.
				throw new IllegalStateException(ex);
			}
		} else {
			return obj;
		}
	}

	/**
	 * Chercher dynamiquement la première implémentation possible que peut
	 * implémenter l'appel de cette méthode.
	 *
	 * @param <T>       Le type du proxy pour appel dispatché.
	 * @param type      Le type du proxy pour appel dispatché.
	 * @param selector  Un prédicat à utiliser pour choisir la bonne
	 *                  implémentation.
	 * @param delegates Des possibilités d'implémentation.
	 * @return Le proxy donnant accès à la bonne implémentation.
	 */
	@SafeVarargs
	public static <T> T newDispatcher(Class<T> type, Predicate<T> selector, T... delegates) {
		return newDispatcher(type, selector, Lists.of(delegates));
	}

	/**
	 * Chercher dynamiquement la première implémentation possible que peut
	 * implémenter l'appel de cette méthode.
	 *
	 * @param <T>       Le type du proxy pour appel dispatché.
	 * @param type      Le type du proxy pour appel dispatché.
	 * @param selector  Un prédicat à utiliser pour choisir la bonne
	 *                  implémentation.
	 * @param delegates Des possibilités d'implémentation.
	 * @return Le proxy donnant accès à la bonne implémentation.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newDispatcher(@NonNull Class<T> type, @NonNull Predicate<T> selector, @NonNull Iterable<? extends T> delegates) {
		// Every call through the proxy goes to a delegate, including equals, hashCode and
		// toString.
		return (T) Proxy.newProxyInstance(
				type.getClassLoader(),
				new Class[] { type },
				(obj, method, args) -> {
					// The selector runs again on each call, over the delegates in iteration order;
					// when none matches, get() throws NoSuchElementException.
					T delegate = Streams.of(delegates)
							.filter(selector)
							.findFirst()
							.get();
					try {
						return method.invoke(delegate, args);
					} catch (InvocationTargetException ex) {
						throw ex.getCause();
					}
				});
	}
}
