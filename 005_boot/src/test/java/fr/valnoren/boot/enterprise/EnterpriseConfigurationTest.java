/*
 * Checks which implementation each enterprise component id resolves to once EnterpriseStandIns has
 * installed the component manager. The ids resolve to REST clients for the license, task and
 * directory services, a compound event log manager, a SOAP Salesforce service and a URL proxy.
 */
package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.enterprise.crm.salesforce.impl.SoapSalesforceService;
import fr.valnoren.boot.enterprise.licensing.LicenseManager;
import fr.valnoren.boot.enterprise.logging.CompoundEventLogManager;
import fr.valnoren.boot.enterprise.logging.EventLogManager;
import fr.valnoren.boot.enterprise.processing.TaskManager;
import fr.valnoren.boot.enterprise.service.EntityDirectory;
import fr.valnoren.boot.enterprise.service.rest.RestEntityDirectoryClient;
import fr.valnoren.boot.enterprise.service.rest.RestLicenseManagerClient;
import fr.valnoren.boot.enterprise.service.rest.RestTaskManagerClient;
import fr.valnoren.boot.enterprise.web.UrlProxy;

import org.junit.jupiter.api.Test;

class EnterpriseConfigurationTest {
    @Test
    void configurationListedInTheCdiFileRegistersTheEnterpriseComponents() {
        EnterpriseStandIns.init();

        // Both ids return the same instance, so "licenseManager" and "licenseManagerClient" share
        // one REST client.
        assertThat(Component.get("licenseManager", LicenseManager.class)).isInstanceOf(RestLicenseManagerClient.class)
                .isSameAs(Component.get("licenseManagerClient", LicenseManager.Client.class));
        assertThat(Component.get("eventLogManager", EventLogManager.class)).isInstanceOf(CompoundEventLogManager.class);
        assertThat(Component.get("taskManagerReportingClient", TaskManager.ReportingClient.class)).isInstanceOf(RestTaskManagerClient.class);
        assertThat(Component.get("serviceDirectory", EntityDirectory.class)).isInstanceOf(RestEntityDirectoryClient.class);
        assertThat(Component.get("salesforceService", Salesforce.Service.class)).isInstanceOf(SoapSalesforceService.class);
        // The URL proxy must be registered under the id "urlProxy" and must also resolve from its
        // type alone.
        assertThat(Component.exists("urlProxy")).isTrue();
        assertThat(Component.get(UrlProxy.class)).isNotNull();
    }
}
