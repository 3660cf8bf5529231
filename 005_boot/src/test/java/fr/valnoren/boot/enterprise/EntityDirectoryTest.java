/*
 * Looks up directories by name through the service directory stub and reads a location and an
 * enterprise item from them. It also checks that an unknown directory name throws
 * EntityDirectory.Exception.
 */
package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.enterprise.entity.Enterprise;
import fr.valnoren.boot.enterprise.entity.Location;
import fr.valnoren.boot.enterprise.service.EntityDirectory;

import org.junit.jupiter.api.Test;

class EntityDirectoryTest {
    @Test
    void directoriesAreFoundThroughTheServiceDirectory() throws Exception {
        EnterpriseStandIns.init();

        Location nantes = EntityDirectory.<Location>get("location").findItem("loc-nantes").orElseThrow();
        assertThat(nantes.getZipCode()).isEqualTo("44000");
        // The latitude compares equal to the exact double 47.218.
        assertThat(nantes.getCoordinates().getLatitude()).isEqualTo(47.218);
        Enterprise enterprise = EntityDirectory.<Enterprise>get("enterprise").findItem("ent-1").orElseThrow();
        assertThat(enterprise.getSiret()).hasToString("12345678200010");
        assertThatThrownBy(() -> EntityDirectory.get("nowhere")).isInstanceOf(EntityDirectory.Exception.class);
    }
}
