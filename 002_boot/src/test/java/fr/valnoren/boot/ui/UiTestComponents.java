/*
 * Test helper that installs a fresh DefaultComponentManager as the global one through
 * ComponentManagerHolder, so UI code that looks components up by id finds them. install registers
 * singleton values under the ids the UI code uses. register wraps any value in a singleton
 * Component whose supplier returns that same instance. Calling install again replaces the whole
 * manager, which gives each test a new id counter and empty registries.
 */
package fr.valnoren.boot.ui;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.cdi.ComponentManagerHolder;
import fr.valnoren.boot.cdi.DefaultComponentManager;
import fr.valnoren.boot.i18n.MessageSource;
import fr.valnoren.boot.i18n.SimpleMessageSource;
import fr.valnoren.boot.identity.CounterIdGenerator;
import fr.valnoren.boot.identity.IdGenerator;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.ui.form.binding.BindingContext;
import fr.valnoren.boot.ui.form.binding.DefaultBoundObject;
import fr.valnoren.boot.util.Registry;

import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.format.support.FormattingConversionService;

/**
 * Installs a fresh component manager holding what the UI code looks up during a request: the beans of
 * BootUiConfiguration, the MVC conversion service, the parameter serializer and the command messages.
 */
public final class UiTestComponents {

	public static DefaultComponentManager install() {
		final DefaultComponentManager manager = new DefaultComponentManager();
		final FormattingConversionService conversionService = new DefaultFormattingConversionService();
		// A new counter on each install is what lets tests expect ids such as c_1 for the first
		// component they create.
		register(manager, "componentIdGenerator", IdGenerator.class, new CounterIdGenerator("c_"));
		// These registries start empty on every install, so components left over from earlier
		// tests are never bound or dispatched to.
		register(manager, "postBackComponentRegistry", Registry.class, new Registry<>());
		register(manager, "bindableComponentRegistry", Registry.class, new Registry<>());
		register(manager, "bindingContext", BindingContext.class, new BindingContext(new DefaultBoundObject()));
		register(manager, "mvcConversionService", FormattingConversionService.class, conversionService);
		register(manager, "parameterSerializer", JsonSerializer.class, new JsonSerializer());
		// Command messages come from the boot-ui-messages bundle, which supplies names such as the
		// Validate button checked in DisplayTest.
		manager.registerComponent(new Component<>(MessageSource.class, "uiTestMessageSource", Component.Scope.SINGLETON,
				() -> new SimpleMessageSource("boot-ui-messages"), false, true));
		// The manager becomes the current one only after every registration is done.
		ComponentManagerHolder.setValue(manager);
		return manager;
	}

	/**
	 * Public so that tests can add beans, such as a mocked WebContext, to the manager returned by
	 * install.
	 */
	public static <T> void register(final DefaultComponentManager manager, final String id, final Class<T> type, final T value) {
		manager.registerComponent(new Component<>(type, id, Component.Scope.SINGLETON, () -> value, false, false));
	}

	private UiTestComponents() {
	}
}
