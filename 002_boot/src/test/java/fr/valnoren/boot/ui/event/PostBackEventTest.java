/*
 * Tests that a post-back event read from JSON reaches the component whose id it names. The @type
 * property selects the event class, and dispatch looks the id up among the registered components,
 * refusing an id that no component has.
 */
package fr.valnoren.boot.ui.event;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalStateException;

import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.form.input.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PostBackEventTest {

	@BeforeEach
	void components() {
		UiTestComponents.install();
	}

	@Test
	void postedEventReachesItsComponent() throws Exception {
		// Two boxes with explicit ids. Only c_7 may receive the event, and a call to the c_8
		// handler would add a null and fail the exact check.
		final CheckBox other = new CheckBox("c_8", null);
		final CheckBox box = new CheckBox("c_7", null);
		final List<Boolean> values = new ArrayList<>();
		other.addValueChangeEventHandler(event -> values.add(null));
		box.addValueChangeEventHandler(event -> values.add(event.getValue()));

		new JsonSerializer().fromString("{\"@type\":\"ValueChangeEvent\",\"componentId\":\"c_7\",\"value\":true}", PostBackEvent.class)
				.dispatch();

		assertThat(values).containsExactly(true);
		// Post-back is expected to be enabled once the box has a value change handler.
		assertThat(box.isPostBackEnabled()).isTrue();
	}

	@Test
	void eventOfAnUnknownComponentIsRefused() throws Exception {
		final PostBackEvent<?> click = new JsonSerializer().fromString("{\"@type\":\"ClickEvent\",\"componentId\":\"c_9\"}", PostBackEvent.class);

		assertThat(click).isInstanceOf(ClickEvent.class);
		// No component has id c_9 in the fresh registry, so dispatch throws an
		// IllegalStateException whose message names that id.
		assertThatIllegalStateException().isThrownBy(click::dispatch).withMessageContaining("c_9");
	}
}
