/*
 * Runs the Salesforce-based account and license managers against the Salesforce stub, using the
 * session and service registered as components. A correct login returns the account, a wrong
 * password returns null, and no license is found. Login, branch and license failures come back as
 * the matching exception types.
 */
package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.enterprise.licensing.LicenseManager;
import fr.valnoren.boot.enterprise.licensing.impl.SalesforceLicenseManager;
import fr.valnoren.boot.enterprise.security.AccountManager;
import fr.valnoren.boot.enterprise.security.impl.SalesforceAccountManager;

import java.net.URL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SalesforceTest {
    @BeforeAll
    static void init() {
        EnterpriseStandIns.init();
    }

    @Test
    void logsInFindsTheAccountAndNoLicense() throws Exception {
        var session = Component.get(Salesforce.Session.class);
        var accountManager = new SalesforceAccountManager(session);

        var account = accountManager.authenticate(Branch.VALNOREN, "C0042", "c0042-secret");
        assertThat(account.getId()).isEqualTo("C0042");
        assertThat(account.getName()).isEqualTo("Mairie de Valnoren");
        // The password contains a quote, and the result is null rather than an exception.
        assertThat(accountManager.authenticate(Branch.VALNOREN, "C0042", "o'wrong")).isNull();
        assertThat(new SalesforceLicenseManager(session).isUsageAllowed(Branch.VALNOREN, Application.MARCO, "C0042", null)).isFalse();
    }

    @Test
    void failuresComeBackAsTheManagersExceptions() throws Exception {
        var service = Component.get("salesforceService", Salesforce.Service.class);
        var queryUrl = new URL(System.getProperty("boot.enterprise.salesforce.queryUrl"));

        // Bad credentials raise a Salesforce.Exception that carries the service's "Invalid
        // username" message.
        assertThatThrownBy(() -> service.openSession(queryUrl, "integration@valnoren.test", "wrong"))
                .isInstanceOf(Salesforce.Exception.class).hasMessageContaining("Invalid username");
        // Branch.SIS fails with AccountManager.Exception and the exact message "Invalid branch.".
        assertThatThrownBy(() -> new SalesforceAccountManager(Component.get(Salesforce.Session.class)).authenticate(Branch.SIS, "C0042", "x"))
                .isInstanceOf(AccountManager.Exception.class).hasMessage("Invalid branch.");
        // For the same customer, getLicense throws where isUsageAllowed in the first test returned
        // false.
        assertThatThrownBy(() -> new SalesforceLicenseManager(Component.get(Salesforce.Session.class)).getLicense(Branch.VALNOREN, Application.MARCO, "C0042", null))
                .isInstanceOf(LicenseManager.LicenseNotFoundException.class);
    }
}
