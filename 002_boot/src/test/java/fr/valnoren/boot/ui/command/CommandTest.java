/*
 * Checks the links that commands produce. A route gives its path, and the wrapping commands
 * (JavaScript, postMessage, awaitable and user-validated) build a javascript: URL that ends by
 * following the inner route. Components are installed before each test, so the Spinner and the
 * ConfirmationDialog get ids c_1 and c_2 from a fresh counter, in order of creation.
 */
package fr.valnoren.boot.ui.command;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.dialog.ConfirmationDialog;
import fr.valnoren.boot.ui.loader.Spinner;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest {

	@BeforeEach
	void components() {
		UiTestComponents.install();
	}

	@Test
	void commandsBuildTheirLinks() {
		final RouteCommand route = new RouteCommand("/orders", false);
		final Spinner spinner = new Spinner();
		final ConfirmationDialog dialog = new ConfirmationDialog();

		assertThat(route.toLink()).isEqualTo("/orders");
		assertThat(new JavaScriptCommand("alert(1)").toLink()).isEqualTo("javascript:alert(1);");
		assertThat(new PostMessageCommand("{\"a\":1}", "*", route).toLink())
				.isEqualTo("javascript:(() => { window.parent.postMessage({\"a\":1}, '*'); window.location.href = '/orders'; })();");
		// The script first makes the spinner visible by its id and then navigates, so the
		// indicator shows while the next page loads.
		assertThat(new AwaitableCommand(route, spinner).toLink()).isEqualTo(
				"javascript:(() => { document.getElementById('c_1').style.visibility = 'visible'; window.location.href = '/orders'; })();");
		assertThat(new UserValidatedCommand(route, dialog).toLink()).isEqualTo("javascript:(dialog => { dialog.validateCommandLink = '/orders';"
				+ " dialog.visible = true})(new valnoren.boot.ui.ConfirmationDialog(document.getElementById('c_2')));");
	}

	@Test
	void parameterizedCommandAddsItsParametersUntilCleared() {
		// Parameters set on the wrapper are added as a query string to the route's link, and
		// clearing them restores the bare path.
		final ParameterizedCommand command = new ParameterizedCommand(new RouteCommand("/orders", false));
		command.setParameterValue("page", 2);

		assertThat(command.toLink()).isEqualTo("/orders?page=2");
		command.clearParameters();
		assertThat(command.toLink()).isEqualTo("/orders");
	}
}
