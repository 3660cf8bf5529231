/*
 * Sets up the Spring MVC side of the framework. Nested configuration classes load a base property
 * file plus one per active profile (dev, test, prod), and addFormatters gives Spring's conversion
 * service the framework's own converters. The bean methods expose event, serialization and
 * parameter-context objects, most of them lazy, so each is built on first injection rather than at
 * startup. The ConversionService bean wraps Spring MVC's own service, so conversions made through
 * the framework interface use the converters registered here. A request-logging filter, with its
 * bound properties, is added only when logging.request.enabled is true.
 */
package fr.valnoren.boot.bean;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.convert.Converter;
import fr.valnoren.boot.converter.FormattableToStringConverter;
import fr.valnoren.boot.converter.StringToBooleanExpressionConverter;
import fr.valnoren.boot.converter.StringToDataQueryConverter;
import fr.valnoren.boot.converter.StringToLocalDateConverter;
import fr.valnoren.boot.converter.StringToLocalDateTimeConverter;
import fr.valnoren.boot.converter.StringToLocalTimeConverter;
import fr.valnoren.boot.converter.StringToPathConverter;
import fr.valnoren.boot.converter.StringToUUIDConverter;
import fr.valnoren.boot.converter.StringToUrlConverter;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.UniquelyIdentifiable;
import fr.valnoren.boot.mvc.converter.IdentifiableToStringConverter;
import fr.valnoren.boot.mvc.converter.StringToModelConverterFactory;
import fr.valnoren.boot.mvc.converter.StringToUniquelyIdentifiableConverterFactory;
import fr.valnoren.boot.mvc.converter.UniquelyIdentifiableToStringConverter;
import fr.valnoren.boot.mvc.event.ApplicationEvent;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.mvc.event.EventBus;
import fr.valnoren.boot.mvc.util.SessionParameterContext;
import fr.valnoren.boot.mvc.util.UrlParameterContext;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.serialization.ObjectWriter;
import fr.valnoren.boot.serialization.QueryParameterSerializer;
import fr.valnoren.boot.serialization.jackson.JacksonSerializer;
import fr.valnoren.boot.spring.convert.ConversionServiceAdapter;
import fr.valnoren.boot.spring.convert.MultipartFileToFilePartConverter;
import fr.valnoren.boot.spring.convert.SpringConverterAdapter;
import fr.valnoren.boot.text.Formattable;
import fr.valnoren.boot.web.http.HttpClient;

import jakarta.validation.constraints.Min;

import java.net.URL;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.UUID;

import lombok.Data;

import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.context.annotation.RequestScope;
import org.springframework.web.filter.CommonsRequestLoggingFilter;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ComponentScan("fr.valnoren.boot.bean")
public class BootMvcConfiguration implements WebMvcConfigurer {

    /**
     * Has no profile condition, so boot-mvc.properties is loaded in every environment.
     */
    @Configuration
    @PropertySource("classpath:boot-mvc.properties")
    public static class Default {

    }

    /**
     * Loaded only when the dev profile is active; the test and prod classes below follow the same
     * pattern with their own file.
     */
    @Profile("dev")
    @Configuration
    @PropertySource("classpath:boot-mvc-dev.properties")
    public static class Developement {

    }

    @Profile("test")
    @Configuration
    @PropertySource("classpath:boot-mvc-test.properties")
    public static class Test {

    }

    @Profile("prod")
    @Configuration
    @PropertySource("classpath:boot-mvc-prod.properties")
    public static class Production {

    }

    /**
     * Spring MVC calls this while building its conversion service; each framework converter is
     * wrapped in a SpringConverterAdapter so Spring's data binding can use it.
     */
    @Override
    public void addFormatters(FormatterRegistry registry) {
        registry.addConverterFactory(new StringToUniquelyIdentifiableConverterFactory());
        registry.addConverterFactory(new StringToModelConverterFactory());
        // The trailing empty braces make each adapter an anonymous subclass, so its type arguments
        // (here Identifiable and String) stay readable at runtime in the class's generic
        // superclass instead of being erased.
        registry.addConverter(new SpringConverterAdapter<Identifiable, String>(new IdentifiableToStringConverter()) { });
        registry.addConverter(new SpringConverterAdapter<UniquelyIdentifiable<?>, String>(new UniquelyIdentifiableToStringConverter()) { });
        // The raw Converter cast lets a converter whose declared types differ from the adapter's
        // type arguments be passed in, so the compiler does not check the type match on this and
        // the following lines.
        registry.addConverter(new SpringConverterAdapter<String, URL>((Converter) new StringToUrlConverter()) { });
        registry.addConverter(new SpringConverterAdapter<String, Path>((Converter) new StringToPathConverter()) { });
        registry.addConverter(new SpringConverterAdapter<String, UUID>((Converter) new StringToUUIDConverter()) { });
        registry.addConverter(new SpringConverterAdapter<String, LocalDate>((Converter) new StringToLocalDateConverter()) { });
        registry.addConverter(new SpringConverterAdapter<String, LocalTime>((Converter) new StringToLocalTimeConverter()) { });
        registry.addConverter(new SpringConverterAdapter<String, LocalDateTime>((Converter) new StringToLocalDateTimeConverter()) { });
        registry.addConverter(new SpringConverterAdapter<Formattable, String>((Converter) new FormattableToStringConverter()) { });
        registry.addConverter(new SpringConverterAdapter<String, BooleanExpression>((Converter) new StringToBooleanExpressionConverter()) { });
        registry.addConverter(new SpringConverterAdapter<String, DataQuery<?>>((Converter) new StringToDataQueryConverter()) { });
        registry.addConverter(new SpringConverterAdapter<MultipartFile, HttpClient.FilePart>((Converter) new MultipartFileToFilePartConverter()) { });

        // Runs only when a Jackson message converter is available; its ObjectMapper, which handles
        // JSON bodies, is then configured through JacksonSerializer with DEFAULT value inclusion.
        Component.tryGet(MappingJackson2HttpMessageConverter.class).ifPresent(jacksonMessageConverter -> {
            JacksonSerializer.configure(jacksonMessageConverter.getObjectMapper(), ObjectWriter.ValueInclusion.DEFAULT);
        });
    }

    /**
     * Exposes Spring MVC's mvcConversionService, including the converters added in addFormatters,
     * under the framework's ConversionService type; being lazy, the lookup by name waits until
     * first injection.
     */
    @Lazy
    @Bean
    public ConversionService mvcConversionServiceOverride() {
        return new ConversionServiceAdapter(Component.get("mvcConversionService", org.springframework.core.convert.ConversionService.class));
    }

    @Lazy
    @Bean
    public DispatchEventBus dispatchEventBus(ApplicationEventPublisher eventPublisher) {
        return new DispatchEventBus(eventPublisher);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Primary
    @Lazy
    @Bean
    public EventBus<ApplicationEvent> eventBus(DispatchEventBus dispatchEventBus) {
        return (EventBus<ApplicationEvent>) (EventBus) dispatchEventBus;
    }

    /**
     * Request-scoped, so each HTTP request gets its own QueryParameterSerializer and nothing it
     * holds carries over to another request.
     */
    @Lazy
    @RequestScope
    @Bean
    public JsonSerializer parameterSerializer() {
        return new QueryParameterSerializer();
    }

    /**
     * Has no scope annotation, so unlike the request-scoped beans around it, one instance serves
     * the whole application context.
     */
    @Lazy
    @Bean
    public SessionParameterContext sessionParameterContext() {
        return new SessionParameterContext();
    }

    @Lazy
    @RequestScope
    @Bean
    public UrlParameterContext urlParameterContext() {
        return new UrlParameterContext();
    }

    /**
     * Built only when logging.request.enabled is exactly "true"; if the property is missing, the
     * filter is left out.
     */
    @ConditionalOnProperty(name = "logging.request.enabled", havingValue = "true")
    @Bean
    public CommonsRequestLoggingFilter requestLoggingFilter(RequestLoggingProperties properties) {
        // CommonsRequestLoggingFilter writes its entries only at DEBUG, so its logger level is
        // raised here. The cast needs Logback to be the SLF4J backend; otherwise it throws
        // ClassCastException.
        var loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.getLogger(CommonsRequestLoggingFilter.class).setLevel(Level.DEBUG);

        var loggingFilter = new CommonsRequestLoggingFilter();
        loggingFilter.setIncludeClientInfo(properties.isIncludeClientInfo());
        loggingFilter.setIncludeQueryString(properties.isIncludeQueryString());
        loggingFilter.setIncludePayload(properties.isIncludePayload());
        loggingFilter.setMaxPayloadLength(properties.getMaxPayloadLength());
        loggingFilter.setIncludeHeaders(properties.isIncludeHeaders());
        return loggingFilter;
    }

    @Data
    @Validated
    @org.springframework.stereotype.Component
    @ConfigurationProperties(prefix = "logging.request")
    public static class RequestLoggingProperties {
        private boolean enabled;
        private boolean includeClientInfo;
        private boolean includeQueryString;
        private boolean includePayload;
        @Min(0)
        private int maxPayloadLength;
        private boolean includeHeaders;
    }
}
