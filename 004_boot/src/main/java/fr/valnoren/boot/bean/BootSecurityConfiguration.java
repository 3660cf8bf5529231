package fr.valnoren.boot.bean;

import fr.valnoren.boot.security.auth.oauth2.OAuth2Exception;
import fr.valnoren.boot.security.auth.oidc.OidcClient;
import fr.valnoren.boot.security.auth.oidc.impl.SimpleOidcClient;
import fr.valnoren.boot.web.http.HttpAuthorization;
import fr.valnoren.boot.web.http.HttpClient;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.web.context.annotation.RequestScope;

/**
 * Security setup: profile-specific property files, the "aife" OIDC client, and the static paths
 * that skip the security filter chain.
 */
@Configuration
@EnableWebSecurity
public class BootSecurityConfiguration
{
    /**
     * The request path pattern that matches request interacting with the Spring Framework error controller.
     */
    public static final String ERROR_REQUEST_PATTERN = "/error";

    /**
     * The request path pattern that matches with request interacting with the Spring Framework actuators and probes.
     */
    public static final String ACTUATOR_REQUEST_PATTERN = "/actuator/**";

    /**
     * The request path pattern that matches the images static resources of the application.
     */
    public static final String IMAGE_REQUEST_PATTERN = "/images/**";

    /**
     * The request path pattern that matches the script static resources of the application.
     */
    public static final String SCRIPT_REQUEST_PATTERN = "/scripts/**";

    /**
     * The request path pattern that matches the style sheets static resources of the application.
     */
    public static final String STYLE_REQUEST_PATTERN = "/styles/**";

    /**
     * Loaded whatever the active profile; the profile classes below add their own property file
     * when that profile is active.
     */
    @Configuration
    @PropertySource("classpath:boot-security.properties")
    public static class Default
    {
    }

    @Profile("dev")
    @Configuration
    @PropertySource("classpath:boot-security-dev.properties")
    public static class Developement
    {
    }

    @Profile("test")
    @Configuration
    @PropertySource("classpath:boot-security-test.properties")
    public static class Test
    {
    }

    @Profile("prod")
    @Configuration
    @PropertySource("classpath:boot-security-prod.properties")
    public static class Production
    {
    }

    @Lazy
    @Bean
    public OidcClient aifeOidcClient(final ClientRegistrationRepository clientRegistrationRepository)
    {
        // Lazy, so the "aife" registration is only looked up when this client is first injected,
        // not at startup.
        return new SimpleOidcClient(clientRegistrationRepository.findByRegistrationId("aife"));
    }

    @Lazy
    @RequestScope
    @Bean
    public HttpClient.RequestTransformer aifeRestClientRequestTransformer(@Qualifier("aifeOidcClient")
            final OidcClient oidcClient) throws OAuth2Exception
    {
        // Request scoped, so authenticate() runs once per HTTP request that uses the transformer;
        // an OAuth2Exception fails that bean's creation.
        return HttpClient.RequestTransformer.forAuthorization(HttpAuthorization.bearer(oidcClient.authenticate()));
    }

    /**
     * Get the web security customizer of Spring.
     * <p>
     * The application may define a bean named {@code "resourceSecurityCustomizer"} to override this bean.
     * </p>
     *
     * @return the web security customizer.
     */
    @Lazy
    @ConditionalOnMissingBean(name = "resourceSecurityCustomizer")
    @Bean
    public WebSecurityCustomizer resourceSecurityCustomizer()
    {
        // Ignored paths bypass the whole Spring Security filter chain, so no authentication or
        // security context exists for them, including /error and actuator endpoints.
        return web -> web.ignoring().requestMatchers(new String[] { ERROR_REQUEST_PATTERN,
                ACTUATOR_REQUEST_PATTERN,
                IMAGE_REQUEST_PATTERN,
                SCRIPT_REQUEST_PATTERN,
                STYLE_REQUEST_PATTERN });
    }
}
