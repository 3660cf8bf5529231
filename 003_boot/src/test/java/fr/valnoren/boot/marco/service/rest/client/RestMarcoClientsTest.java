/*
 * Runs the REST manager clients against a MarcoServicesStub. The stub is started once for the
 * class on a free port and closed after all tests. One test sends queries with a parsed filter and
 * a skip and checks the answers. The other points a client at a path with no service behind it to
 * see how failure is reported.
 */
package fr.valnoren.boot.marco.service.rest.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.enterprise.entity.Contractualizable;
import fr.valnoren.boot.enterprise.entity.UnitPriceContract;
import fr.valnoren.boot.enterprise.entity.impl.SimpleUnitPriceContract;
import fr.valnoren.boot.enterprise.legal.ContractualizableManager;
import fr.valnoren.boot.stubs.MarcoServicesStub;
import fr.valnoren.boot.stubs.Stubs;

import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestMarcoClientsTest {

	private static MarcoServicesStub services;

	@BeforeAll
	static void start() throws Exception {
		// The stub is held in a static field shared by all tests. So it must start before any test
		// and close only after the last one.
		services = (MarcoServicesStub) new MarcoServicesStub(Stubs.settings()).start(0);
	}

	@AfterAll
	static void stop() {
		services.close();
	}

	@Test
	void queriesAreAnsweredFromTheFilter() throws Exception {
		var contractualizables = new RestMarcoContractualizableManagerClient(
				new URL(services.getUrl() + MarcoServicesStub.CONTRACTUALIZABLE_BASE), null);
		// Skip 1 drops the first match, leaving only mc-3 in the expected result.
		var result = contractualizables.executeQuery(DataQuery.<Contractualizable>builder()
				.where(BooleanExpression.parse("name ~ 'Voirie' and type = 'contract'")).skip(1).build());
		assertThat(result.getData()).extracting(Contractualizable::getUid).containsExactly("mc-3");

		var unitPriceContracts = new RestMarcoUnitPriceContractManagerClient(
				new URL(services.getUrl() + MarcoServicesStub.UNIT_PRICE_CONTRACT_BASE), null);
		var contracts = unitPriceContracts.executeQuery(DataQuery.<UnitPriceContract>builder()
				.where(BooleanExpression.parse("parentUid = 'mc-1'")).build()).getData();
		// The items are read as SimpleUnitPriceContract, and the filter on parentUid leaves
		// exactly one of them.
		assertThat(contracts).hasSize(1).first().isInstanceOf(SimpleUnitPriceContract.class)
				.extracting(UnitPriceContract::getName).isEqualTo("Entretien espaces verts");
	}

	@Test
	void anErrorOfTheServiceIsTheManagersException() throws Exception {
		// No route answers under this path. The failure surfaces as
		// ContractualizableManager.Exception rather than as an I/O error.
		var client = new RestMarcoContractualizableManagerClient(new URL(services.getUrl() + "/service/rest/none"), null);
		assertThatThrownBy(() -> client.executeQuery(DataQuery.<Contractualizable>builder().build()))
				.isInstanceOf(ContractualizableManager.Exception.class);
	}

}
