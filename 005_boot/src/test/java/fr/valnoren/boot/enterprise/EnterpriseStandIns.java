/*
 * Test fixture shared by the enterprise tests. A static field starts the stubs when the class is
 * first loaded, so every test that calls init gets the same servers and settings, whatever order
 * the tests run in. Setup first writes system properties that point each setting at a stub URL,
 * then installs a DefaultComponentManager as the holder's value.
 */
package fr.valnoren.boot.enterprise;

import fr.valnoren.boot.cdi.ComponentManagerHolder;
import fr.valnoren.boot.cdi.DefaultComponentManager;
import fr.valnoren.boot.stubs.DocumentManagerStub;
import fr.valnoren.boot.stubs.EnterpriseServicesStub;
import fr.valnoren.boot.stubs.EntityDirectoriesStub;
import fr.valnoren.boot.stubs.LicenseManagerStub;
import fr.valnoren.boot.stubs.SalesforceStub;
import fr.valnoren.boot.stubs.StubServer;
import fr.valnoren.boot.stubs.Stubs;
import fr.valnoren.boot.stubs.TaskManagerStub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Starts the enterprise stand-ins once on free loopback ports, points the {@code boot.enterprise.*} settings at them
 * (system properties) and installs a component manager that applies the {@code valnoren-boot.cdi} configurations.
 */
public final class EnterpriseStandIns {
    /**
     * Class initialisation runs start once per JVM, and a failure there surfaces as an
     * initialisation error of this class.
     */
    public static final List<StubServer> STUBS = start();

    private EnterpriseStandIns() {
    }

    /**
     * Loads this class, which starts everything once.
     */
    public static void init() {
    }

    /**
     * Returns the first started stub of the given type; orElseThrow raises NoSuchElementException
     * when no such stub was started.
     */
    public static <T extends StubServer> T get(Class<T> type) {
        return STUBS.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static List<StubServer> start() {
        try {
            var settings = Stubs.settings();
            settings.setProperty("stubs.idp.port", "");
            // Port 0 lets each of these stubs bind to a free port, which is read back later
            // through getUrl.
            for (String name : List.of("salesforce", "license", "tasks", "documents", "vault", "services", "directories"))
                settings.setProperty("stubs." + name + ".port", "0");
            List<StubServer> stubs = Stubs.start(settings);
            // The Salesforce login and query URLs are both the stub's base path followed by
            // "59.0".
            String salesforce = url(stubs, SalesforceStub.class, SalesforceStub.BASE + "59.0");
            System.setProperty("boot.enterprise.salesforce.loginUrl", salesforce);
            System.setProperty("boot.enterprise.salesforce.queryUrl", salesforce);
            System.setProperty("boot.enterprise.salesforce.clientId", "valnoren-boot");
            // The credentials are copied from the stub settings, so the client logs in with the
            // values the stub was given.
            System.setProperty("boot.enterprise.salesforce.userName", settings.getProperty("stubs.salesforce.userName"));
            System.setProperty("boot.enterprise.salesforce.password", settings.getProperty("stubs.salesforce.password"));
            System.setProperty("boot.enterprise.salesforce.securityToken", settings.getProperty("stubs.salesforce.securityToken"));
            service("licenseManager", url(stubs, LicenseManagerStub.class, LicenseManagerStub.BASE));
            service("taskManager", url(stubs, TaskManagerStub.class, TaskManagerStub.BASE));
            service("documentManager", url(stubs, DocumentManagerStub.class, DocumentManagerStub.BASE));
            // These services share one stub, each under a path made from its id by putting a dash
            // before each capital and lowering the case; for example, "eventLogManager" becomes
            // /service/rest/event-log-manager.
            for (String id : List.of("eventLogManager", "accountManager", "versionManager", "urlProxy", "signatureManager"))
                service(id, url(stubs, EnterpriseServicesStub.class, "/service/rest/"
                        + id.replaceAll("([A-Z])", "-$1").toLowerCase()));
            service("serviceDirectory", url(stubs, EntityDirectoriesStub.class, "/service/rest/service-directory"));
            // The component manager is installed only after every property has been set.
            ComponentManagerHolder.setValue(new DefaultComponentManager());
            return stubs;
        } catch (IOException ex) {
            // The exception is wrapped as unchecked because a static field initialiser cannot
            // throw IOException.
            throw new UncheckedIOException(ex);
        }
    }

    private static String url(List<StubServer> stubs, Class<?> type, String path) {
        // Unlike get, this returns the stub's base URL with the path appended as text.
        return stubs.stream().filter(type::isInstance).findFirst().orElseThrow().getUrl() + path;
    }

    private static void service(String id, String url) {
        System.setProperty("boot.enterprise.service." + id + ".url", url);
    }
}
