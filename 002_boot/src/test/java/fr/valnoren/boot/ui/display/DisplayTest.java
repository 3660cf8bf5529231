/*
 * Tests display components and style helpers. A message dialog is hidden until shown, and its
 * button name comes from the installed command messages. A post-back form puts its bound object
 * into the model through BindableComponent.bindAll. Label formatting and the class-name helpers
 * map values to fixed strings. Only the first test installs components, since the second uses
 * static helpers alone.
 */
package fr.valnoren.boot.ui.display;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.component.BindableComponent;
import fr.valnoren.boot.ui.dialog.MessageDialog;
import fr.valnoren.boot.ui.form.PostBackForm;
import fr.valnoren.boot.ui.resource.StandardIcons;
import fr.valnoren.boot.ui.util.Direction;
import fr.valnoren.boot.ui.util.Highlight;
import fr.valnoren.boot.ui.util.Size;
import fr.valnoren.boot.ui.util.TextWrapping;


import org.junit.jupiter.api.Test;
import org.springframework.ui.ExtendedModelMap;

class DisplayTest {

	@Test
	void componentsShowTheirValuesAndStyles() {
		UiTestComponents.install();
		final MessageDialog dialog = new MessageDialog();
		final PostBackForm<String> form = new PostBackForm<>();
		form.setBoundObject("order");
		final ExtendedModelMap model = new ExtendedModelMap();

		assertThat(dialog.isVisible()).isFalse();
		dialog.show("Saved");
		assertThat(dialog.isVisible()).isTrue();
		assertThat(dialog.getValidateButtonName()).isEqualTo("Validate");
		// bindAll reaches the form because the form's constructor registered it in the bindable
		// registry installed above.
		BindableComponent.bindAll(model);
		assertThat(model.get(PostBackForm.BOUND_OBJECT_ID)).isEqualTo("order");
		// A non-string value is shown as its text, so 42 becomes "42".
		assertThat(new Label(42).getValue()).isEqualTo("42");
	}

	@Test
	void formatsAndStyleClassesFollowTheirRules() {
		assertThat(Label.format(true)).isEqualTo("\u2714");
		assertThat(Label.format(false)).isEqualTo("\u274C");
		assertThat(Direction.RIGHT.className()).isEqualTo("dropend");
		assertThat(Highlight.DANGER.className()).isEqualTo("bg-danger");
		assertThat(TextWrapping.BREAK_WORD_WRAP.className()).isEqualTo("break-word-wrap");
		assertThat(Size.pixels(12)).isEqualTo("12px");
		assertThat(StandardIcons.CREATE).isEqualTo("/images/icons/create.svg");
	}
}
