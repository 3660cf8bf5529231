/*
 * Builds the components this container setup supplies: a per-request Salesforce service and
 * session, REST clients for several enterprise services, a singleton event log manager, a license
 * manager and a service directory client. getComponents stores the ParameterSource before anything
 * else, since every getter reads it. Service URLs and client constructors are resolved while the
 * list is built, whereas Salesforce settings and request transformers are read only when an
 * instance is created. Components find one another by name through Component.get, so the names
 * produced here must match those lookups.
 */
package fr.valnoren.boot.cdi;

import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.enterprise.crm.salesforce.impl.SoapSalesforceService;
import fr.valnoren.boot.enterprise.dms.DocumentManager;
import fr.valnoren.boot.enterprise.entity.impl.SimpleServiceInfo;
import fr.valnoren.boot.enterprise.licensing.LicenseManager;
import fr.valnoren.boot.enterprise.logging.CompoundEventLogManager;
import fr.valnoren.boot.enterprise.logging.EventLog;
import fr.valnoren.boot.enterprise.logging.EventLogManager;
import fr.valnoren.boot.enterprise.logging.FailSafeEventLogManager;
import fr.valnoren.boot.enterprise.logging.FilteredEventLogManager;
import fr.valnoren.boot.enterprise.logging.SimpleEventLogManager;
import fr.valnoren.boot.enterprise.logging.Slf4jEventLogManager;
import fr.valnoren.boot.enterprise.processing.TaskManager;
import fr.valnoren.boot.enterprise.service.EntityDirectory;
import fr.valnoren.boot.enterprise.service.rest.RestDocumentManagerClient;
import fr.valnoren.boot.enterprise.service.rest.RestEntityDirectoryClient;
import fr.valnoren.boot.enterprise.service.rest.RestEventLogManagerClient;
import fr.valnoren.boot.enterprise.service.rest.RestLicenseManagerClient;
import fr.valnoren.boot.enterprise.service.rest.RestSignatureManagerClient;
import fr.valnoren.boot.enterprise.service.rest.RestTaskManagerClient;
import fr.valnoren.boot.enterprise.service.rest.RestUrlProxyClient;
import fr.valnoren.boot.enterprise.service.rest.RestVersionManagerClient;
import fr.valnoren.boot.enterprise.signing.SignatureManager;
import fr.valnoren.boot.enterprise.versioning.VersionManager;
import fr.valnoren.boot.enterprise.web.UrlProxy;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Resources;
import fr.valnoren.boot.web.http.HttpClient;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.List;

import lombok.NonNull;

public class BootEnterpriseConfiguration implements ComponentConfiguration {
    /**
     * Null until getComponents assigns it, so any getter called earlier fails with a
     * NullPointerException; the Salesforce suppliers read it later, at instance creation.
     */
    private ParameterSource parameterSource;

    protected URL getSalesforceLoginUrl() {
        return parameterSource.getParameterValue("boot.enterprise.salesforce.loginUrl", URL.class);
    }

    protected URL getSalesforceQueryUrl() {
        return parameterSource.getParameterValue("boot.enterprise.salesforce.queryUrl", URL.class);
    }

    /**
     * The String settings pass an explicit null as a third argument, which the URL lookups do not.
     */
    protected String getSalesforceClientId() {
        return parameterSource.getParameterValue("boot.enterprise.salesforce.clientId", String.class, null);
    }

    protected String getSalesforceSecurityToken() {
        return parameterSource.getParameterValue("boot.enterprise.salesforce.securityToken", String.class, null);
    }

    protected String getSalesforceUserName() {
        return parameterSource.getParameterValue("boot.enterprise.salesforce.userName", String.class, null);
    }

    protected String getSalesforcePassword() {
        return parameterSource.getParameterValue("boot.enterprise.salesforce.password", String.class, null);
    }

    public URL getAifeSignatureServiceUrl() {
        return parameterSource.getParameterValue("boot.enterprise.service.aifeSignature.url", URL.class);
    }

    /**
     * Lombok rejects a null serviceId with a NullPointerException; the key is built by
     * Resources.getPropertyPath from "boot.enterprise.service", the id and "url".
     */
    public URL getServiceUrl(@NonNull String serviceId) {
        return parameterSource.getParameterValue(Resources.getPropertyPath("boot.enterprise.service", serviceId, "url"), URL.class);
    }

    @Override
    public List<Component<?>> getComponents(ParameterSource parameterSource) {
        // Has to precede the list below, because each serviceClientComponent call reads its
        // service URL at once.
        this.parameterSource = parameterSource;

        // eventLogManager joins a local logger (Slf4j when available) with the remote
        // eventLogManagerClient, wrapped fail-safe and filtered with the MONITOR and ERROR levels.
        // licenseManager casts its client, so the REST client must also implement LicenseManager
        // or creation throws ClassCastException.
        return Lists.of(
              new Component(Salesforce.Service.class, "salesforceService", Component.Scope.REQUEST,
                    () -> new SoapSalesforceService(getSalesforceLoginUrl(), getSalesforceClientId(), getSalesforceSecurityToken()), true, false),
              new Component(Salesforce.Session.class, Component.Scope.REQUEST, () -> {
                  // Each creation fetches the named salesforceService component and opens a
                  // session; failures pass through rethrow unchanged.
                  try { return Component.get("salesforceService", Salesforce.Service.class).openSession(getSalesforceQueryUrl(), getSalesforceUserName(), getSalesforcePassword()); }
                  catch (Throwable ex) { throw rethrow(ex); } }, true, false),
              serviceClientComponent(UrlProxy.class, RestUrlProxyClient.class),
              serviceClientComponent(EventLogManager.Client.class, RestEventLogManagerClient.class),
              serviceClientComponent(TaskManager.ReportingClient.class, RestTaskManagerClient.class),
              serviceClientComponent(LicenseManager.Client.class, RestLicenseManagerClient.class),
              serviceClientComponent(VersionManager.Client.class, RestVersionManagerClient.class),
              serviceClientComponent(DocumentManager.Client.class, RestDocumentManagerClient.class),
              serviceClientComponent(SignatureManager.Client.class, RestSignatureManagerClient.class),
              new Component(EventLogManager.class, "eventLogManager", Component.Scope.SINGLETON, () -> new CompoundEventLogManager(
                    Slf4jEventLogManager.isAvailable() ? new Slf4jEventLogManager() : new SimpleEventLogManager(),
                    new FilteredEventLogManager(
                          new FailSafeEventLogManager((EventLogManager) Component.get("eventLogManagerClient", EventLogManager.Client.class), true),
                          EventLog.Level.MONITOR, EventLog.Level.ERROR)), true, false),
              new Component(LicenseManager.class, "licenseManager", Component.Scope.SINGLETON,
                    () -> (LicenseManager) Component.get("licenseManagerClient", LicenseManager.Client.class), true, false),
              new Component(EntityDirectory.class, "serviceDirectory", Component.Scope.SINGLETON,
                    () -> new RestEntityDirectoryClient<>(SimpleServiceInfo.class, getServiceUrl("serviceDirectory"), null), true, false)
        );
    }


    /**
     * Does the reflective and URL work once, so misconfiguration surfaces while the list is built;
     * any exception there becomes an IllegalStateException.
     */
    private <T> Component<T> serviceClientComponent(Class<T> interfaceType, Class<? extends T> type) {
        try {
            // For a nested interface such as EventLogManager.Client, the enclosing type supplies
            // the URL id and the name prefix, giving the eventLogManagerClient name looked up
            // above.
            Class<?> parentType = interfaceType.getEnclosingClass();
            Class<?> targetType = parentType != null? parentType: interfaceType;
            String componentName = parentType != null?
                  Resources.getPropertyClassId(parentType) + interfaceType.getSimpleName():
                  Resources.getPropertyClassId(interfaceType);
            URL serviceUrl = getServiceUrl(Resources.getPropertyClassId(targetType));
            // The client class needs a public (URL, RequestTransformer) constructor, or
            // getConstructor throws NoSuchMethodException.
            Constructor<? extends T> constructor = type.getConstructor(URL.class, HttpClient.RequestTransformer.class);
            String requestTransformerName = Resources.getPropertyClassId(targetType) + HttpClient.RequestTransformer.class.getSimpleName();

            return new Component(interfaceType, componentName, Component.Scope.SINGLETON, () -> {
                // With no transformer component of that name, the client gets
                // RequestTransformer.IDENTITY; constructor failures arrive as
                // InvocationTargetException and are rethrown as is.
                try { return constructor.newInstance(serviceUrl, Component.tryGet(requestTransformerName, HttpClient.RequestTransformer.class).orElse(HttpClient.RequestTransformer.IDENTITY)); }
                catch (Throwable ex) { throw rethrow(ex); } }, true, false);
        } catch (Exception ex) { throw new IllegalStateException(ex); }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked or converted; the method never returns
        // normally.
        throw (T) thrown;
    }
}
