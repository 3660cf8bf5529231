/*
 * Looks up a license in Salesforce by resolving a client code to an Account through a
 * technical-info record, then reading an Asset of that account whose product carries the requested
 * product code. The Asset's id, name, install and usage-end dates and quantity become the License,
 * along with the account name. Queries go through the Salesforce.Session given at construction,
 * and Salesforce failures are wrapped into one "Unable to get license." exception.
 */
package fr.valnoren.boot.enterprise.licensing.impl;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.enterprise.crm.salesforce.Account;
import fr.valnoren.boot.enterprise.crm.salesforce.Asset;
import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.enterprise.crm.salesforce.impl.SoapSalesforceSession;
import fr.valnoren.boot.enterprise.licensing.License;
import fr.valnoren.boot.enterprise.licensing.LicenseManager;
import fr.valnoren.boot.time.TimeInterval;

import java.time.LocalDate;
import java.util.Optional;

import lombok.NonNull;

/**
 * License manager implemented with Salesforce.
 */
public class SalesforceLicenseManager implements LicenseManager {
    private final Salesforce.Session salesforceSession;

    public SalesforceLicenseManager(@NonNull Salesforce.Session salesforceSession) {
        this.salesforceSession = salesforceSession;
    }

    /**
     * Returns the license for one account and feature, or throws LicenseNotFoundException when
     * either the account or the asset is missing. A null featureId falls back to the application's
     * name(), so the application itself serves as the product code.
     */
    @Override
    public License getLicense(
            @NonNull Branch branch, @NonNull Application application, @NonNull String accountId, String featureId)
            throws Exception {
        try {
            // Only the VALNOREN branch is served; any other branch fails before Salesforce is
            // queried.
            if (branch != Branch.VALNOREN)
                throw new Exception("Invalid branch.");

            if (featureId == null)
                featureId = application.name();

            // accountId is a client code, matched through Infos_techniques_Valnoren__c rather than
            // used as the Salesforce Account Id.
            Optional<Account> optionalAccount = findAccountByClientCode(accountId);
            if (!optionalAccount.isPresent())
                throw new LicenseNotFoundException();
            Account account = optionalAccount.get();

            Optional<Asset> optionalAsset = findAssetByAccountIdAndProductCode(account.getId(), featureId);
            if (!optionalAsset.isPresent())
                throw new LicenseNotFoundException();
            Asset asset = optionalAsset.get();

            // The dates become a half-open interval: the start is midnight of the install date and
            // the end is midnight of the day after the usage end date, so an asset ending on day D
            // stays valid through all of D. A missing date gives a null bound.
            LocalDate installDate = asset.getInstallDate();
            LocalDate usageEndDate = asset.getUsageEndDate();
            return new License(
                    asset.getId(),
                    branch,
                    application,
                    accountId,
                    account.getName(),
                    featureId,
                    asset.getName(),
                    new TimeInterval(
                            installDate != null ? installDate.atStartOfDay() : null,
                            usageEndDate != null ? usageEndDate.plusDays(1).atStartOfDay() : null),
                    asset.getQuantity());
        } catch (Salesforce.Exception ex) {
            // Only Salesforce.Exception is wrapped here; the branch and not-found exceptions
            // thrown above pass through unchanged.
            throw new Exception("Unable to get license.", ex);
        }
    }

    /**
     * Both values are escaped before being spliced into the SOQL string. The query has no ORDER
     * BY, so when several assets match, the one findFirst returns depends on the order Salesforce
     * sends back.
     */
    private Optional<Asset> findAssetByAccountIdAndProductCode(String accountId, String productCode)
            throws Salesforce.Exception {
        return salesforceSession.executeQuery(Strings.concat(
                "SELECT Id, Name, InstallDate, UsageEndDate, Quantity FROM Asset",
                " WHERE AccountId = '", SoapSalesforceSession.escapeString(accountId), "'",
                " AND Product2Id IN",
                " (SELECT Id FROM Product2",
                "  WHERE ProductCode = '", SoapSalesforceSession.escapeString(productCode), "')"), Asset.class)
                .stream()
                .findFirst();
    }

    /**
     * Account ids come from Compte__c of the Infos_techniques_Valnoren__c records with that client
     * code. Only the first matching Account is kept, and no match gives an empty Optional.
     */
    private Optional<Account> findAccountByClientCode(String clientCode) throws Salesforce.Exception {
        return salesforceSession.executeQuery(Strings.concat(
                "SELECT Id, Name FROM Account",
                " WHERE Id IN",
                " (SELECT Compte__c FROM Infos_techniques_Valnoren__c",
                "  WHERE Code_Client__c = '", SoapSalesforceSession.escapeString(clientCode), "')"), Account.class)
                .stream()
                .findFirst();
    }
}
