/*
 * Checks license decisions for customer C0042. The stubbed license server refuses usage both
 * through ApplicationLicenseManager and through the registered component, and asking for the
 * license throws LicenseNotFoundException. A manager returning an empty License also denies usage,
 * while EmptyLicenseManager built with true allows it.
 */
package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.licensing.ApplicationLicenseManager;
import fr.valnoren.boot.enterprise.licensing.EmptyLicenseManager;
import fr.valnoren.boot.enterprise.licensing.License;
import fr.valnoren.boot.enterprise.licensing.LicenseManager;

import org.junit.jupiter.api.Test;

class LicenseManagerTest {
    @Test
    void licenceServerRefusesUsage() throws Exception {
        EnterpriseStandIns.init();
        var licenseManager = new ApplicationLicenseManager(Branch.VALNOREN, Application.MARCO, () -> "C0042");

        assertThat(licenseManager.isUsageAllowed()).isFalse();
        assertThat(Component.get("licenseManager", LicenseManager.class).isUsageAllowed(Branch.VALNOREN, Application.MARCO, "C0042", "export")).isFalse();
        assertThatThrownBy(licenseManager::getLicense).isInstanceOf(LicenseManager.LicenseNotFoundException.class);
        // The lambda implements the manager's one abstract method, so isUsageAllowed here is the
        // interface default, and it denies a bare License.
        assertThat(((LicenseManager) (b, a, id, f) -> new License()).isUsageAllowed(Branch.VALNOREN, Application.MARCO, "C0042", null)).isFalse();
        assertThat(new EmptyLicenseManager(true).isUsageAllowed(Branch.VALNOREN, Application.MARCO, "C0042", null)).isTrue();
    }
}
