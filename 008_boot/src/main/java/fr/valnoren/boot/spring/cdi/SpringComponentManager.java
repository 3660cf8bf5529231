/*
 * Backs the application's component manager with a Spring ApplicationContext. Lookups by id, by
 * type or by generic type go to the context, and Spring bean exceptions are translated into
 * ComponentManager exceptions. Registration turns a Component into a GenericBeanDefinition and
 * adds it to the context's bean factory, so the context must be a GenericApplicationContext for
 * that call.
 */
package fr.valnoren.boot.spring.cdi;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.cdi.ComponentManager;
import fr.valnoren.boot.cdi.ConfigurableComponentManager;
import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.functional.Result;

import lombok.NonNull;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.ResolvableType;

/**
 * Implementation d'un composant de gestion de composants CDI implémenté par Spring.
 *
 */
public final class SpringComponentManager extends ConfigurableComponentManager {
	public static class ComponentContainerNotAvailableException extends ComponentManager.Exception {

		/** Identifiant pour la sérialisation. */
		private static final long serialVersionUID = -8563898599313853823L;

		/** Constructeur. */
		public ComponentContainerNotAvailableException() {
			super("Spring component container is not available.");
		}

	}

	/** Contexte de l'application. */
	private final ApplicationContext applicationContext;

	/**
	 * Constructeur.
	 *
	 * @param parameterSource Source des paramètres applicatifs.
	 * @param applicationContext Contexte de l'application.
	 */
	public SpringComponentManager(@NonNull final ParameterSource parameterSource, @NonNull final ApplicationContext applicationContext) {
		super(parameterSource);
		this.applicationContext = applicationContext;
	}

	@Override
	public boolean containsComponent(final String id) {
		return applicationContext.containsBean(id);
	}

	@Override
	public boolean containsComponent(final Class<?> type) {
		// True as soon as one bean name matches the type, so two matching beans still count as
		// present.
		return applicationContext.getBeanNamesForType(type).length != 0;
	}

	@Override
	public Object getComponent(@NonNull final String id) {
		try {
			return applicationContext.getBean(id);
		} catch (final NoSuchBeanDefinitionException ex) {
			// Caught before BeansException, its superclass, so a missing id is reported as not
			// found rather than as a generic failure.
			throw new ComponentManager.ComponentNotFoundException(ex.getBeanName());
		} catch (final BeansException ex) {
			throw new ComponentManager.Exception(ex);
		}
	}

	@Override
	public <T> T getComponent(@NonNull final Class<? extends T> type) {
		try {
			return applicationContext.getBean(type);
		} catch (final NoUniqueBeanDefinitionException ex) {
			// NoUniqueBeanDefinitionException is a subclass of NoSuchBeanDefinitionException, so
			// it has to be caught first; otherwise several candidates would be reported as not
			// found.
			throw new ComponentManager.NoUniqueComponentFoundException(ex.getBeanType());
		} catch (final NoSuchBeanDefinitionException ex) {
			throw new ComponentManager.ComponentNotFoundException(ex.getBeanType());
		} catch (final BeansException ex) {
			throw new ComponentManager.Exception(ex);
		}
	}

	@Override
	public <T> T getComponent(final Class<? extends T> genericType, final Class<?>... parameterTypes) {
		try {
			// Builds the full generic type: for example, Converter.class with String.class and
			// Integer.class gives Converter<String, Integer>. A parameter count that does not
			// match the class's type variables raises IllegalArgumentException, which is wrapped
			// below.
			final ResolvableType resolvedType = ResolvableType.forClassWithGenerics(genericType, parameterTypes);
			final String[] beanNames = applicationContext.getBeanNamesForType(resolvedType);
			// This exception is a ComponentManager.Exception, so it is rethrown as is and reported
			// as not found.
			if (beanNames.length == 0) throw new ComponentManager.ComponentNotFoundException(genericType);
			// When several beans match, the first name wins, without the uniqueness check of the
			// Class lookup; the id lookup then applies its own exception translation.
			return (T) getComponent(beanNames[0]);
		} catch (final ComponentManager.Exception ex) {
			// Rethrown untouched so that exceptions raised above are not wrapped a second time.
			throw ex;
		} catch (final java.lang.Exception ex) {
			throw new ComponentManager.Exception(ex);
		}
	}

	@Override
	public void registerComponent(@NonNull final Component<?> component) {
		final GenericBeanDefinition beanDefinition = new GenericBeanDefinition();
		beanDefinition.setBeanClass(component.getType());
		// The scope enum name is lowercased to match Spring scope names, so SINGLETON would become
		// singleton.
		beanDefinition.setScope(component.getScope().name().toLowerCase());
		beanDefinition.setLazyInit(component.isLazy());
		beanDefinition.setPrimary(component.isPrimary());
		// Each time Spring instantiates the bean, the component's supplier runs through Result,
		// and any failure becomes a ComponentInstantiationException carrying the component id.
		beanDefinition.setInstanceSupplier(() -> Result.of(component.getUnsafeSupplier()).orElseThrow(ex -> new ComponentManager.ComponentInstantiationException(component.getId(), ex)));
		// Fails with ClassCastException if the context is not a GenericApplicationContext.
		final BeanDefinitionRegistry registry = (BeanDefinitionRegistry) ((GenericApplicationContext) applicationContext).getBeanFactory();
		registry.registerBeanDefinition(component.getId(), beanDefinition);
	}
}
