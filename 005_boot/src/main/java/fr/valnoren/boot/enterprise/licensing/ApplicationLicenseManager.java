/*
 * Binds one branch and application to a delegate license manager, reading the account id from the
 * supplier on every call. Callers pass only an optional feature id, and the no-argument forms pass
 * null for it.
 */
package fr.valnoren.boot.enterprise.licensing;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;

import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ApplicationLicenseManager implements LicenseManager
{
    @NonNull
    private final LicenseManager delegate;

    @NonNull
    private final Branch branch;

    @NonNull
    private final Application application;

    @NonNull
    private final Supplier<String> accountIdSupplier;

    /**
     * Takes the delegate from Component.get under the name licenseManager.
     */
    public ApplicationLicenseManager( Branch branch, Application application, Supplier<String> accountIdSupplier )
    {
        this( Component.get( "licenseManager", LicenseManager.class ), branch, application, accountIdSupplier );
    }

    public boolean isUsageAllowed() throws Exception
    {
        return isUsageAllowed( null );
    }

    /**
     * Calls the delegate's isUsageAllowed directly, unlike the inherited four-argument form, which
     * goes through getLicense and License.isValid.
     */
    public boolean isUsageAllowed( String featureId ) throws Exception
    {
        return delegate.isUsageAllowed( branch, application, accountIdSupplier.get(), featureId );
    }

    public License getLicense() throws Exception
    {
        return getLicense( null );
    }

    public License getLicense( String featureId ) throws Exception
    {
        return delegate.getLicense( branch, application, accountIdSupplier.get(), featureId );
    }

    /**
     * Forwards the given arguments as they are; the stored branch, application and supplier play
     * no part here.
     */
    @Override
    public License getLicense( Branch branch, Application application, String accountId, String featureId ) throws Exception
    {
        return delegate.getLicense( branch, application, accountId, featureId );
    }
}
