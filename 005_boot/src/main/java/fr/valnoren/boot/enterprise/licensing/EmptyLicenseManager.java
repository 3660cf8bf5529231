/*
 * Answers every usage query with the flag fixed at construction, whatever the arguments, and has
 * no license to return.
 */
package fr.valnoren.boot.enterprise.licensing;

import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EmptyLicenseManager implements LicenseManager
{
    private final boolean allowing;

    @Override
    public boolean isUsageAllowed( Branch branch, Application application, String accountId, String featureId ) throws Exception
    {
        return allowing;
    }

    /**
     * Always throws UnsupportedOperationException, so only isUsageAllowed is usable on this
     * manager.
     */
    @Override
    public License getLicense( Branch branch, Application application, String accountId, String featureId ) throws Exception
    {
        throw new UnsupportedOperationException();
    }
}
