/*
 * Tests how UI components become HTML. The Spring configuration must supply a Theme and a
 * Thymeleaf renderer, and real templates must render a Label and a DataTable. The renderer turns a
 * component into a fragment expression named after its class, and every concrete component class
 * under the UI package needs a matching fragment in templates/boot/ui.html. The table test
 * installs the test components first, because components look up their id generator and registries
 * from the installed manager.
 */
package fr.valnoren.boot.bean;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import fr.valnoren.boot.data.source.InMemoryDataSource;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.data.DataColumn;
import fr.valnoren.boot.ui.data.DataTable;
import fr.valnoren.boot.ui.display.Label;
import fr.valnoren.boot.ui.rendering.Renderer;
import fr.valnoren.boot.ui.rendering.Theme;
import fr.valnoren.boot.ui.rendering.impl.ThymeleafRenderer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.Value;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;
import org.thymeleaf.context.Context;
import org.thymeleaf.context.IEngineContext;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.thymeleaf.spring6.expression.ThymeleafEvaluationContext;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

class BootUiRenderingTest {

	@Value
	public static class Person {
		String name;
	}

	/**
	 * Declared outside the scanned UI package, so it needs no fragment in boot/ui.html. It renders
	 * as ui::%Custom, whereas Label renders as boot/ui::%Label.
	 */
	static class Custom extends Component {
	}

	@Test
	void configurationGivesTheThemeAndTheRenderer() {
		try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext()) {
			// The properties are applied to the environment before the configuration is registered
			// and refreshed, so the configuration's beans can read them when they are created.
			TestPropertyValues.of("application.id=test", "application.name=Test", "application.version=2.0.0").applyTo(spring);
			spring.register(BootSpringConfiguration.class);
			spring.refresh();

			// Only the length of the hash is checked, eight characters, not its value.
			assertThat(((ThymeleafRenderer) spring.getBean(Renderer.class)).getResourceHash()).hasSize(8);
			assertThat(spring.getBean(Theme.class).getStylesheetPath()).isEqualTo("/styles/bootstrap.min.css");
		}
	}

	@Test
	void labelAndTableRenderThroughTheirFragments() {
		UiTestComponents.install();
		final GenericApplicationContext spring = new GenericApplicationContext();
		// The ThymeleafEvaluationContext set below lets template expressions reach this bean in
		// the Spring context.
		spring.registerBean("renderer", Renderer.class, () -> new ThymeleafRenderer("0a1b2c3d", "4e5f6a7b"));
		spring.refresh();
		final ClassLoaderTemplateResolver resolver = new ClassLoaderTemplateResolver();
		resolver.setPrefix("templates/");
		resolver.setSuffix(".html");
		final SpringTemplateEngine engine = new SpringTemplateEngine();
		engine.setTemplateResolver(resolver);

		final Label label = new Label("a < b");
		final DataTable<Person> table = new DataTable<>(new DataColumn("name", "Name"));
		table.setDataSource(new InMemoryDataSource<>(List.of(new Person("Ann"), new Person("Bob"))));
		// Binding with a null model fills the cell components that the template then renders, as
		// DataTableTest also relies on.
		table.bind(null);
		final Context context = new Context();
		context.setVariable(ThymeleafEvaluationContext.THYMELEAF_EVALUATION_CONTEXT_CONTEXT_VARIABLE_NAME,
				new ThymeleafEvaluationContext(spring, null));
		// The ui-test template renders the components given in this list, first the label and then
		// the table.
		context.setVariable("components", List.of(label, table));

		// Ids are left out: CellRenderers' shared empty cells take theirs when the class is first loaded.
		final String html = engine.process("ui-test", context).replaceAll("\\s+", " ").replaceAll(" id=\"c_\\d+\"", "");

		// Whitespace has been collapsed to single spaces, so each expected piece is written on one
		// line. The label text must come out escaped, with < as &lt;.
		assertThat(html).contains("<span class=\"break-word-wrap\">a &lt; b</span>",
				"<table class=\"table table-bordered table-striped\">",
				"<th class=\"left\"><span class=\"break-word-wrap\">Name</span></th>",
				"<td class=\"left\"><span class=\"break-word-wrap\">Ann</span></td>",
				"<td class=\"left\"><span class=\"break-word-wrap\">Bob</span></td>");
	}

	@Test
	void fragmentExpressionNamesTheTemplateOfTheComponent() {
		final ThymeleafRenderer renderer = new ThymeleafRenderer("0a1b2c3d", "4e5f6a7b");
		final IEngineContext context = mock(IEngineContext.class);
		final Label label = new Label("x");

		// render stores the component as the __component context variable and returns a fragment
		// expression that passes the extra fragment name on as ~{::header}.
		assertThat(renderer.render(context, label, "header")).isEqualTo("boot/ui::%Label(${__component}, ~{::header})");
		verify(context).setVariable("__component", label);
		assertThat(renderer.render(context, new Custom())).isEqualTo("ui::%Custom(${__component})");
	}

	@Test
	void everyConcreteComponentHasAFragment() throws Exception {
		final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(Component.class));
		final String template = new ClassPathResource("templates/boot/ui.html").getContentAsString(StandardCharsets.UTF_8);

		// For each concrete Component class found, its short name followed by an opening
		// parenthesis must appear as a th:fragment declaration. isNotEmpty stops a scan that finds
		// nothing from passing vacuously.
		assertThat(scanner.findCandidateComponents("fr.valnoren.boot.ui")).isNotEmpty().allSatisfy(definition -> assertThat(template)
				.contains("th:fragment=\"" + ClassUtils.getShortName(definition.getBeanClassName()) + "("));
	}
}
