/*
 * Reads enterprise service endpoints and Salesforce credentials from boot-enterprise.properties
 * and turns them into Spring beans for the Salesforce, AIFE signature, task, account, licence,
 * version, document and signature manager clients. Every bean is lazy, so a client is only built
 * when something first injects it. Most are request-scoped and rebuilt for each HTTP request,
 * while the task and version manager clients and the AIFE identity provider are shared singletons.
 * The Salesforce session is built on top of the Salesforce service bean, and the signature
 * verifier gets an OAuth2 authorization from the "aife" registration before its REST client is
 * created.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.enterprise.crm.salesforce.impl.SoapSalesforceService;
import fr.valnoren.boot.enterprise.dms.DocumentManager;
import fr.valnoren.boot.enterprise.dms.impl.RestDocumentManagerClient;
import fr.valnoren.boot.enterprise.licensing.LicenceManager;
import fr.valnoren.boot.enterprise.licensing.impl.RestLicenceManagerClient;
import fr.valnoren.boot.enterprise.processing.TaskManager;
import fr.valnoren.boot.enterprise.processing.impl.RestTaskManagerClient;
import fr.valnoren.boot.enterprise.security.AccountManager;
import fr.valnoren.boot.enterprise.security.auth.AuthorizationWebClientFilter;
import fr.valnoren.boot.enterprise.security.auth.oauth2.OAuth2Exception;
import fr.valnoren.boot.enterprise.security.auth.oauth2.OAuth2IdentityProvider;
import fr.valnoren.boot.enterprise.security.auth.oauth2.OAuth2WebClientFilter;
import fr.valnoren.boot.enterprise.security.auth.oauth2.SimpleOAuth2IdentityProvider;
import fr.valnoren.boot.enterprise.security.impl.RestAccountManagerClient;
import fr.valnoren.boot.enterprise.signing.SignatureManager;
import fr.valnoren.boot.enterprise.signing.SignatureVerifier;
import fr.valnoren.boot.enterprise.signing.aife.RestAifeSignatureClient;
import fr.valnoren.boot.enterprise.signing.impl.RestSignatureManagerClient;
import fr.valnoren.boot.enterprise.versioning.VersionManager;
import fr.valnoren.boot.enterprise.versioning.impl.RestVersionManagerClient;
import fr.valnoren.boot.spring.web.RequestTransformerAdapter;

import java.net.URL;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.web.context.annotation.RequestScope;

/**
 * The <u>default</u> <strong>Enterprise</strong> module Spring configuration.
 */
@Configuration
@PropertySource("classpath:boot-enterprise.properties")
public class BootEnterpriseConfiguration
{
	/**
	 * Login endpoint given to the SOAP Salesforce service. It has no default value in the
	 * placeholder.
	 */
	@Value("${boot.enterprise.salesforce.loginUrl}")
	private URL salesforceLoginUrl;

	/**
	 * Query endpoint used when the Salesforce session is opened, not when the service is built.
	 */
	@Value("${boot.enterprise.salesforce.queryUrl}")
	private URL salesforceQueryUrl;

	/**
	 * The ":#{null}" default makes this field null when the property is absent, and it is passed
	 * as is to SoapSalesforceService. The same holds for the security token, user name and
	 * password below.
	 */
	@Value("${boot.enterprise.salesforce.clientId:#{null}}")
	private String salesforceClientId;

	@Value("${boot.enterprise.salesforce.securityToken:#{null}}")
	private String salesforceSecurityToken;

	/**
	 * The user name and password are only used by defaultSalesforceSession.
	 */
	@Value("${boot.enterprise.salesforce.userName:#{null}}")
	private String salesforceUserName;

	@Value("${boot.enterprise.salesforce.password:#{null}}")
	private String salesforcePassword;

	/**
	 * Target of the OAuth2-authenticated signature verifier.
	 */
	@Value("${boot.enterprise.service.aifeSignature.url}")
	private URL aifeSignatureServiceUrl;

	/**
	 * Shared by the singleton task manager client, so a change here needs a context restart rather
	 * than a new request.
	 */
	@Value("${boot.enterprise.service.taskManager.url}")
	private URL taskManagerServiceUrl;

	@Value("${boot.enterprise.service.accountManager.url}")
	private URL accountManagerServiceUrl;

	@Value("${boot.enterprise.service.licenceManager.url}")
	private URL licenceManagerServiceUrl;

	@Value("${boot.enterprise.service.versionManager.url}")
	private URL versionManagerServiceUrl;

	@Value("${boot.enterprise.service.documentManager.url}")
	private URL documentManagerServiceUrl;

	@Value("${boot.enterprise.service.signatureManager.url}")
	private URL signatureManagerServiceUrl;

	/**
	 * @return A SOAP-based {@link Salesforce} service.
	 */
	@Lazy
	@RequestScope
	@Bean
	public Salesforce.Service defaultSalesforceService ()
	{
		// The client ID and security token may be null when their properties are unset.
		return new SoapSalesforceService(salesforceLoginUrl, salesforceClientId, salesforceSecurityToken);
	}

	/**
	 * @return The default {@link Salesforce} session.
	 * @throws Salesforce.Exception In case of failure.
	 */
	@Lazy
	@RequestScope
	@Bean
	public Salesforce.Session defaultSalesforceSession () throws Salesforce.Exception
	{
		// Inside a @Configuration class, this call goes through the Spring proxy, so it returns
		// the request-scoped service bean rather than a new instance. The session is opened while
		// the bean is being created, so a Salesforce.Exception surfaces at first injection.
		return defaultSalesforceService().openSession(salesforceQueryUrl, salesforceUserName, salesforcePassword);
	}

	/**
	 * @return A {@link SimpleOAuth2IdentityProvider} for aife
	 */
	@Lazy
	@Bean
	public OAuth2IdentityProvider aifeOAuth2IdentityProvider (ClientRegistrationRepository clientRegistrationRepository)
	{
		// Looks up the client registration whose ID is "aife". The provider is a singleton, while
		// authorization happens later, in each request-scoped verifier.
		return new SimpleOAuth2IdentityProvider(clientRegistrationRepository.findByRegistrationId("aife"));
	}

	/**
	 * @return The default {@link SignatureVerifier} {@link Component}
	 */
	@Primary
	@Lazy
	@RequestScope
	@Bean
	public SignatureVerifier signatureVerifier (@Qualifier("aifeOAuth2IdentityProvider") OAuth2IdentityProvider identityProvider) throws OAuth2Exception
	{
		// authorize() runs once whenever the bean is created, which is once per request, and the
		// resulting token is fixed into the filter. An OAuth2Exception aborts bean creation.
		// @Primary makes this bean win when other SignatureVerifier beans exist.
		return new RestAifeSignatureClient(aifeSignatureServiceUrl, new RequestTransformerAdapter(new OAuth2WebClientFilter(identityProvider.authorize())));
	}

	/**
	 * @return The default {@link TaskManager.ReportingClient} {@link Component}
	 */
	@Lazy
	@Bean
	public TaskManager.ReportingClient taskManagerClient ()
	{
		// Not request-scoped, so one client instance serves all requests.
		return new RestTaskManagerClient(taskManagerServiceUrl);
	}

	/**
	 * @return The default {@link AccountManager.Client} {@link Component}
	 */
	@Lazy
	@RequestScope
	@Bean
	public AccountManager.Client accountManagerClient ()
	{
		// A new client is built for each request, without any request transformer.
		return new RestAccountManagerClient(accountManagerServiceUrl);
	}

	/**
	 * @return The default {@link LicenceManager.Client} {@link Component}
	 */
	@Lazy
	@RequestScope
	@Bean
	public LicenceManager.Client licenceManagerClient ()
	{
		return new RestLicenceManagerClient(licenceManagerServiceUrl);
	}

	/**
	 * @return The default {@link VersionManager.Client} {@link Component}
	 */
	@Lazy
	@Bean
	public VersionManager.Client versionManagerClient ()
	{
		// Singleton, like the task manager client.
		return new RestVersionManagerClient(versionManagerServiceUrl);
	}

	/**
	 * @return The default {@link DocumentManager.Client} {@link Component}
	 */
	@Lazy
	@RequestScope
	@Bean
	public DocumentManager.Client documentManagerClient (AuthorizationWebClientFilter authorizationWebClientFilter)
	{
		// Only this manager client gets an injected authorization filter. The adapter lets the
		// filter act as the client's request transformer.
		return new RestDocumentManagerClient(documentManagerServiceUrl, new RequestTransformerAdapter(authorizationWebClientFilter));
	}

	/**
	 * @return The default {@link SignatureManager.Client} {@link Component}
	 */
	@Lazy
	@RequestScope
	@Bean
	public SignatureManager.Client signatureManagerClient ()
	{
		// Built without a request transformer, so outgoing requests carry no added authorization.
		return new RestSignatureManagerClient(signatureManagerServiceUrl);
	}

	/**
	 * These getters expose the bound service URLs to other beans. The Salesforce values have no
	 * getters.
	 */
	public URL getAifeSignatureServiceUrl()
	{
		return aifeSignatureServiceUrl;
	}

	public URL getTaskManagerServiceUrl()
	{
		return taskManagerServiceUrl;
	}

	public URL getAccountManagerServiceUrl()
	{
		return accountManagerServiceUrl;
	}

	public URL getLicenceManagerServiceUrl()
	{
		return licenceManagerServiceUrl;
	}

	public URL getVersionManagerServiceUrl()
	{
		return versionManagerServiceUrl;
	}

	public URL getDocumentManagerServiceUrl()
	{
		return documentManagerServiceUrl;
	}

	public URL getSignatureManagerServiceUrl()
	{
		return signatureManagerServiceUrl;
	}
}
