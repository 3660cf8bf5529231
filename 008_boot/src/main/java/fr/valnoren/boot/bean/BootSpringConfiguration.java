/*
 * Binds proxy, session cookie, version and application properties, and exposes the platform's
 * services as lazy beans that adapt Spring facilities or build default clients, serializers and a
 * proxy. After injection, init installs a component manager backed by this context and its
 * environment in ComponentManagerHolder. As an environment post-processor it adds an
 * operating-system profile and a platform property source ahead of all others. Defaults come from
 * the required boot-spring.properties, and valnoren-boot.properties is read only when present.
 */
package fr.valnoren.boot.bean;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.valnoren.boot.cdi.ComponentManagerHolder;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.i18n.MessageSource;
import fr.valnoren.boot.identity.Versionable;
import fr.valnoren.boot.net.Proxy;
import fr.valnoren.boot.net.SimpleProxy;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.serialization.jackson.ObjectMapperConfigurer;
import fr.valnoren.boot.spring.cdi.SpringComponentManager;
import fr.valnoren.boot.spring.configuration.PlatformPropertySource;
import fr.valnoren.boot.spring.configuration.SpringParameterSourceAdapter;
import fr.valnoren.boot.spring.convert.ConversionServiceAdapter;
import fr.valnoren.boot.spring.i18n.MessageSourceAdapter;
import fr.valnoren.boot.spring.serialization.jackson.JsonTypeScanner;
import fr.valnoren.boot.spring.web.JakartaWebContext;
import fr.valnoren.boot.spring.web.rest.SpringRestWebClientFactory;
import fr.valnoren.boot.util.Platform;
import fr.valnoren.boot.util.Version;
import fr.valnoren.boot.web.WebContext;
import fr.valnoren.boot.web.http.DefaultHttpClientFactory;
import fr.valnoren.boot.web.http.HttpClientFactory;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Set;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.web.context.annotation.RequestScope;

@Configuration
@Order(Ordered.HIGHEST_PRECEDENCE + 1)
@ComponentScan("fr.valnoren.boot.bean")
@PropertySources({@PropertySource(value = "classpath:valnoren-boot.properties", ignoreResourceNotFound = true),
                   @PropertySource("classpath:boot-spring.properties")})
public class BootSpringConfiguration implements Versionable, EnvironmentPostProcessor {
    // Same keys as the @Value placeholders on the proxy fields below.
    public static final String PROXY_TYPE_PROPERTY_NAME = "boot.proxy.type";
    public static final String PROXY_HOST_PROPERTY_NAME = "boot.proxy.host";
    public static final String PROXY_PORT_PROPERTY_NAME = "boot.proxy.port";
    public static final String PROXY_USER_NAME_PROPERTY_NAME = "boot.proxy.userName";
    public static final String PROXY_USER_PASSWORD_PROPERTY_NAME = "boot.proxy.userPassword";

    @Autowired
    private ApplicationContext applicationContext;

    // There is no default, so startup fails unless a property source defines boot.proxy.type, and
    // its text must convert to a Proxy.Type constant.
    @Value("${boot.proxy.type}")
    private Proxy.Type proxyType;
    // The #{null} default leaves this field and the three below null when their property is
    // absent; the port must also convert to a Short.
    @Value("${boot.proxy.host:#{null}}")
    private String proxyHost;
    @Value("${boot.proxy.port:#{null}}")
    private Short proxyPort;
    @Value("${boot.proxy.userName:#{null}}")
    private String proxyUserName;
    @Value("${boot.proxy.userPassword:#{null}}")
    private String proxyUserPassword;

    @Getter
    @Value("${server.servlet.session.cookie.name}")
    private String sessionCookieName;
    @Getter
    @Value("${server.servlet.session.cookie.path}")
    private String sessionCookiePath;
    @Getter
    @Value("${server.servlet.session.cookie.http-only}")
    private boolean sessionCookieHttpOnly;
    @Getter
    @Value("${server.servlet.session.cookie.base64}")
    private boolean sessionCookieBase64;

    @Getter
    @Value("${boot.version}")
    private Version version;
    @Getter
    @Value("${application.id}")
    private String applicationId;
    @Getter
    @Value("${application.name}")
    private String applicationName;
    @Getter
    @Value("${application.version}")
    private Version applicationVersion;

    @Lazy
    @Bean
    public Platform platform() {
        // Reuses the process-wide Platform singleton.
        return Platform.getInstance();
    }

    // Request scope gives each HTTP request its own context wrapping that request's servlet
    // request and response.
    @Lazy
    @RequestScope
    @Bean
    public WebContext webContext(HttpServletRequest request, HttpServletResponse response) {
        return new JakartaWebContext(request, response);
    }

    // Wraps Spring's conversion service in the platform's ConversionService type; @Primary makes
    // it the one injected when other beans of that type exist.
    @Primary
    @ConditionalOnMissingBean(ConversionService.class)
    @Lazy
    @Bean
    public ConversionService conversionService(org.springframework.core.convert.ConversionService conversionService) {
        return new ConversionServiceAdapter(conversionService);
    }

    @Lazy
    @Bean
    protected MessageSource defaultMessageSource(org.springframework.context.MessageSource messageSource) {
        // The locale is read from LocaleContextHolder once, when this lazy bean is first created.
        return new MessageSourceAdapter(messageSource, LocaleContextHolder.getLocale());
    }

    @Lazy
    @Bean
    protected ObjectMapperConfigurer objectMapperConfigurer() {
        // For example, if the scan finds two types, the returned configurer registers both as
        // subtypes on each mapper it receives, then applies DEFAULT and returns its result; with
        // none found, DEFAULT itself is the bean.
        final Set<Class<?>> types = new JsonTypeScanner().scan();
        if (!types.isEmpty())
            return objectMapper -> {
                objectMapper.registerSubtypes(types);
                return ObjectMapperConfigurer.DEFAULT.configure(objectMapper);
            };

        return ObjectMapperConfigurer.DEFAULT;
    }

    @Lazy
    @Bean
    protected ObjectMapper restObjectMapper() {
        // Takes the mapper held by a new JsonSerializer.
        return new JsonSerializer().getObjectMapper();
    }

    @Lazy
    @Bean
    protected HttpClientFactory httpClientFactory() {
        return new DefaultHttpClientFactory();
    }

    @Lazy
    @Bean
    protected RestWebClientFactory restWebClientFactory() {
        return new SpringRestWebClientFactory();
    }

    @Lazy
    @Bean
    protected Proxy proxy() {
        // A DIRECT type yields the shared SimpleProxy.DIRECT and ignores host, port and
        // credentials; any other type passes them on, nulls included when unset.
        return (proxyType != Proxy.Type.DIRECT) ? new SimpleProxy(proxyType, proxyHost, proxyPort, proxyUserName, proxyUserPassword)
                : SimpleProxy.DIRECT;
    }

    @PostConstruct
    public void init() {
        // Runs after applicationContext is injected, which both the parameter source and the
        // component manager need.
        ComponentManagerHolder.setValue(new SpringComponentManager(new SpringParameterSourceAdapter(applicationContext.getEnvironment()), applicationContext));
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // Adds a profile named after the operating system constant in lower case, so
        // profile-specific properties for that system apply.
        environment.addActiveProfile(Platform.getInstance().getOperatingSystem().name().toLowerCase());
        // addFirst gives the platform properties precedence over every source already registered.
        environment.getPropertySources().addFirst(new PlatformPropertySource());
    }
}
