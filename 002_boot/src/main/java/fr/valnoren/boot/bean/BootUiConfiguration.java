/*
 * Registers the Spring beans of the UI layer, with property values read from boot-ui.properties on
 * the classpath. The theme bean builds its stylesheet URL from a configured theme id, and
 * addResourceHandlers maps that "/styles/" URL prefix to classpath stylesheets. The renderer
 * receives short hash tokens of the framework and application versions. The id generator, binding
 * context and both component registries are request-scoped, so each HTTP request gets its own
 * instances.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.identity.CounterIdGenerator;
import fr.valnoren.boot.identity.IdGenerator;
import fr.valnoren.boot.ui.component.BindableComponent;
import fr.valnoren.boot.ui.component.PostBackComponent;
import fr.valnoren.boot.ui.form.binding.BindingContext;
import fr.valnoren.boot.ui.form.binding.DefaultBoundObject;
import fr.valnoren.boot.ui.rendering.Renderer;
import fr.valnoren.boot.ui.rendering.Theme;
import fr.valnoren.boot.ui.rendering.impl.ThymeleafRenderer;
import fr.valnoren.boot.util.Registry;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.context.annotation.RequestScope;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 *	Spring configuration for Boot-UI.
 */
@Configuration
@PropertySource("classpath:boot-ui.properties")
public class BootUiConfiguration implements WebMvcConfigurer
{
	/**
	 * Defaults to "bootstrap" when the property is missing.
	 */
	@Value("${boot.ui.theme:bootstrap}")
	private String themeId;
	
	
	@Bean
	public Theme theme()
	{
		// For example, themeId "bootstrap" gives "/styles/bootstrap.min.css".
		return new Theme(themeId, "/styles/" + themeId + ".min.css");
	}
	
	@Override
	public void addResourceHandlers(final ResourceHandlerRegistry registry)
	{
		// The theme stylesheets are served from the Bootstrap webjar.
		registry.addResourceHandler("/styles/**").addResourceLocations("classpath:/META-INF/resources/webjars/bootstrap/5.3.3/css/");
	}
	
	@RequestScope
	@Bean
	public IdGenerator componentIdGenerator()
	{
		// A new generator is created for each request.
		return new CounterIdGenerator("c_");
	}
	
	@Bean
	public Renderer renderer(final BootSpringConfiguration configuration)
	{
		final String version = configuration.getVersion().toString();
		final String applicationVersion = configuration.getApplicationVersion().toString();
		// Each version string is reduced to an 8-character hex token by hash.
		return new ThymeleafRenderer(hash(version), hash(applicationVersion));
	}
	
	/**
	 *	Compute a 8 chars hash.
	 *
	 *	@param	s a non-null string.
	 * 
	 *	@return	a 8 chars hash.
	 */
	private String hash(@NonNull final String s)
	{
		// Integer.toHexString returns 1 to 8 digits: 255 gives "ff", and any negative hash gives 8
		// digits. The result is then padded with 'f' up to 8 characters.
		return Strings.padRight(Integer.toHexString(s.hashCode()), 'f', 8);
	}
	
	/**
	 * Lazy and request-scoped, so it is built on first use within a request, around a new
	 * DefaultBoundObject.
	 */
	@Lazy
	@RequestScope
	@Bean
	protected BindingContext bindingContext()
	{
		return new BindingContext(new DefaultBoundObject());
	}
	
	/**
	 * The bean name is explicit so that it can be told apart from the other Registry bean of the
	 * same raw type.
	 */
	@Lazy
	@RequestScope
	@Bean(name = "bindableComponentRegistry")
	protected Registry<BindableComponent> bindableComponentRegistry()
	{
		return new Registry<BindableComponent>();
	}
	
	@Lazy
	@RequestScope
	@Bean(name = "postBackComponentRegistry")
	protected Registry<PostBackComponent> postBackComponentRegistry()
	{
		return new Registry<PostBackComponent>();
	}
}
