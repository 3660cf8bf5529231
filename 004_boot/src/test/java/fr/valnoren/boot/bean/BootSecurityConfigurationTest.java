/*
 * Runs BootSecurityConfiguration in a MockMvc context under the test profile, with the aife
 * registration's token URI pointed at the AifeIdentityProvider stub. One test checks which paths
 * pass without login and which are redirected. The other fetches userinfo from the stub through
 * the aifeRestClientRequestTransformer bean, showing that the transformer authorizes the request
 * with the client's own grant.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.security.auth.oauth2.AifeIdentityProvider;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The security set-up in a Spring MVC context of profile test, its aife client on the identity-provider stand-in.
 */
@WebMvcTest
@ActiveProfiles("test")
class BootSecurityConfigurationTest
{
    /**
     * A nested SpringBootConfiguration, so WebMvcTest boots only this class and the imported
     * security configuration instead of searching the packages for an application class.
     */
    @SpringBootConfiguration
    @Import(BootSecurityConfiguration.class)
    static class Application
    {
    }

    @DynamicPropertySource
    static void identityProvider(final DynamicPropertyRegistry registry)
    {
        // Reading TOKEN_URI triggers the static start of AifeIdentityProvider, so the stub is
        // running before the context uses the URI.
        registry.add("spring.security.oauth2.client.provider.aife.token-uri", () -> AifeIdentityProvider.TOKEN_URI);
    }

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ApplicationContext context;

    @Test
    void staticPathsAndErrorAreOpenOtherPathsAreNot() throws Exception
    {
        // Static paths get past security and end in 404 because no such files exist. A protected
        // path answers with a redirect instead, as the last request shows.
        mockMvc.perform(get("/images/logo.png")).andExpect(status().isNotFound());
        mockMvc.perform(get("/styles/site.css")).andExpect(status().isNotFound());
        // The error page answers itself, with no status given: 500.
        mockMvc.perform(get("/error")).andExpect(status().isInternalServerError());
        // Any other path answers 302, a redirect, since no user is authenticated.
        mockMvc.perform(get("/page")).andExpect(status().isFound());
    }

    @Test
    void aifeTransformerAuthorizesRequestsWithTheClientGrant() throws Exception
    {
        // A request is bound to the thread for the duration of the call. It is reset in finally so
        // that no request attributes remain for later tests on the same thread.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        try
        {
            final var transformer = context.getBean("aifeRestClientRequestTransformer", HttpClient.RequestTransformer.class);
            final Map<?, ?> userInfo = Component.<HttpClientFactory>get(HttpClientFactory.class).create(transformer)
                    .get(AifeIdentityProvider.IDP.getUrl() + "/auth/realms/valnoren/protocol/openid-connect/userinfo", null, HttpClient.ContentReader.forJson(Map.class));
            // A sub of service-account-aife shows the call went with the client-credentials grant
            // of the aife client, not with a user's grant.
            assertThat(userInfo.get("sub")).isEqualTo("service-account-aife");
        }
        finally
        {
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
