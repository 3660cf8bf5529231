/*
 * Checks the physical table and column names that StandardNamingStrategy produces, passing a null
 * JDBC environment.
 */
package fr.valnoren.boot.marco.data;

import static org.assertj.core.api.Assertions.assertThat;

import org.hibernate.boot.model.naming.Identifier;
import org.junit.jupiter.api.Test;

class StandardNamingStrategyTest {

	private final StandardNamingStrategy strategy = new StandardNamingStrategy();

	@Test
	void tablesAreUpperSnakeCasePlurals() {
		assertThat(strategy.toPhysicalTableName(Identifier.toIdentifier("orderLine"), null).getText()).isEqualTo("ORDER_LINES");
		// A quoted identifier is kept as written, neither pluralized nor upper-cased.
		assertThat(strategy.toPhysicalTableName(Identifier.toIdentifier("order", true), null).getText()).isEqualTo("order");
	}

	@Test
	void columnsAreUpperSnakeCaseWithUidAsId() {
		assertThat(strategy.toPhysicalColumnName(Identifier.toIdentifier("firstName"), null).getText()).isEqualTo("FIRST_NAME");
		// An upper-case run is not split into words, so userID gives USERID.
		assertThat(strategy.toPhysicalColumnName(Identifier.toIdentifier("userID"), null).getText()).isEqualTo("USERID");
		// Only a whole uid word becomes ID. The bare uid and the parent_uid suffix are renamed,
		// while fluid inside fluidLevel is left alone.
		assertThat(strategy.toPhysicalColumnName(Identifier.toIdentifier("uid"), null).getText()).isEqualTo("ID");
		assertThat(strategy.toPhysicalColumnName(Identifier.toIdentifier("parent_uid"), null).getText()).isEqualTo("PARENT_ID");
		assertThat(strategy.toPhysicalColumnName(Identifier.toIdentifier("fluidLevel"), null).getText()).isEqualTo("FLUID_LEVEL");
	}

}
