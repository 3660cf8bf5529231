/*
 * Covers the enterprise value and entity types: a JSON round trip of a SimpleEnterprise, lookups
 * of applications and branches, the SIREN key check that SIRET also goes through, and parsing of
 * entity references with and without an application part.
 */
package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.enterprise.entity.BusinessSize;
import fr.valnoren.boot.enterprise.entity.EnterpriseType;
import fr.valnoren.boot.enterprise.entity.EntityReference;
import fr.valnoren.boot.enterprise.entity.impl.SimpleEnterprise;
import fr.valnoren.boot.enterprise.util.Address;
import fr.valnoren.boot.enterprise.util.Siren;
import fr.valnoren.boot.enterprise.util.Siret;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.text.InvalidFormatException;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class EnterpriseModelTest {
    @Test
    void enterpriseModelReadsAndWritesAsJson() throws Exception {
        EnterpriseStandIns.init();
        var enterprise = new SimpleEnterprise("e1", "Atelier Durand", EnterpriseType.PRIVATE_LIMITED,
                new Siret("12345678200010"), LocalDate.of(2009, 3, 2), BusinessSize.SMALL, new Address("2 rue des Forges"));
        var json = new JsonSerializer().toString(enterprise);

        // The SIRET is written as its plain string and the date in ISO yyyy-MM-dd form, and
        // reading the JSON back gives an equal object.
        assertThat(json).contains("\"siret\":\"12345678200010\"", "\"foundationDate\":\"2009-03-02\"");
        assertThat(new JsonSerializer().fromString(json, SimpleEnterprise.class)).isEqualTo(enterprise);
        assertThat(Application.parse("forms-eoffre")).isEqualTo(Application.FORMS_EOFFRE);
        assertThat(Application.MARCO.getBranch().getId()).isEqualTo("valnoren");
        // FORMS has no branch, and asking for one throws an exception instead of returning null.
        assertThatThrownBy(Application.FORMS::getBranch).isInstanceOf(IllegalStateException.class);
    }

    @Test
    void sirenKeyIsChecked() throws Exception {
        assertThat(new Siren("123456782")).hasToString("123456782");
        // With every second digit from the right doubled and its digits added, 123456782 sums to
        // 40, a multiple of ten.
        assertThat(new Siren("356000000")).hasToString("356000000");
        // The same sum for 123456789 is 47, so the number is refused.
        assertThatThrownBy(() -> new Siren("123456789")).isInstanceOf(InvalidFormatException.class);
        // A valid nine-digit SIREN is refused as a Siret, whose length is fourteen.
        assertThatThrownBy(() -> new Siret("123456782")).isInstanceOf(InvalidFormatException.class);
    }

    @Test
    void entityReferencesParseAndPrint() {
        // An "@application" part after the type marks an external reference: "Doc@app:42" gives
        // the application "app" and prints back unchanged.
        var external = EntityReference.parse("Doc@app:42");
        assertThat(external.isExternal()).isTrue();
        assertThat(external.getEntityApplicationId()).isEqualTo("app");
        assertThat(external).hasToString("Doc@app:42");
        // Only the first colon separates the type from the uid, so "T:x:y" keeps "x:y" as its uid.
        assertThat(EntityReference.parse("T:x:y").getEntityUid()).isEqualTo("x:y");
        assertThat(EntityReference.parse("T:x:y").isExternal()).isFalse();
        // Without a colon there is no uid, so parsing throws an exception.
        assertThatThrownBy(() -> EntityReference.parse("Doc@app")).isInstanceOf(IllegalArgumentException.class);
    }
}
