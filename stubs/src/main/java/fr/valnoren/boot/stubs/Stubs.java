package fr.valnoren.boot.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

/**
 * Starts the stand-ins on this machine, each on the port its settings give. Stands in for nothing itself.
 * <p>
 * Settings come from {@code stubs.properties}, overridden by system properties of the same names.
 * </p>
 */
public final class Stubs
{
    private Stubs()
    {
    }

    public static void main(final String[] args) throws IOException
    {
        for(final var stub : start(settings()))
        {
            System.out.println(stub.getClass().getSimpleName() + " on " + stub.getUrl());
        }
    }

    /**
     * Start every stand-in whose port is set: the one place that lists them.
     */
    public static List<StubServer> start(final Properties settings) throws IOException
    {
        final var stubs = new ArrayList<StubServer>();
        start(stubs, settings, "stubs.idp.port", IdentityProviderStub::new);
        start(stubs, settings, "stubs.salesforce.port", SalesforceStub::new);
        start(stubs, settings, "stubs.license.port", LicenseManagerStub::new);
        start(stubs, settings, "stubs.tasks.port", TaskManagerStub::new);
        start(stubs, settings, "stubs.documents.port", DocumentManagerStub::new);
        start(stubs, settings, "stubs.vault.port", DocumentVaultStub::new);
        start(stubs, settings, "stubs.services.port", EnterpriseServicesStub::new);
        start(stubs, settings, "stubs.directories.port", EntityDirectoriesStub::new);
        start(stubs, settings, "stubs.userSession.port", UserSessionStub::new);
        start(stubs, settings, "stubs.marco.port", MarcoServicesStub::new);
        return stubs;
    }

    private static void start(final List<StubServer> stubs, final Properties settings, final String portKey,
            final Function<Properties, StubServer> factory) throws IOException
    {
        final var port = settings.getProperty(portKey);
        if(port != null && !port.isBlank())
        {
            stubs.add(factory.apply(settings).start(Integer.parseInt(port.trim())));
        }
    }

    /**
     * The settings of {@code stubs.properties}, overridden by the system properties.
     */
    public static Properties settings()
    {
        final var settings = new Properties();
        try(var in = Stubs.class.getResourceAsStream("/stubs.properties"))
        {
            settings.load(in);
        }
        catch(IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
        settings.putAll(System.getProperties());
        return settings;
    }
}
