/*
 * Checks how form inputs attach to a model object. A NumberBox reads its step and required flag
 * from the bound field. A Binding converts posted text to the field's type and back. An input with
 * no model keeps its value in the bound object of the BindingContext. UiTestComponents.install
 * runs before each test so the inputs find their components.
 */
package fr.valnoren.boot.ui.form;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.form.binding.Binding;
import fr.valnoren.boot.ui.form.binding.BindingContext;
import fr.valnoren.boot.ui.form.binding.DefaultBoundObject;
import fr.valnoren.boot.ui.form.input.NumberBox;
import fr.valnoren.boot.ui.form.input.Switch;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.Data;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormBindingTest {

	/**
	 * Model whose fields cover the types the tests bind. Only price carries NotNull, which is why
	 * the price box is required and the stock box is not.
	 */
	@Data
	public static class Product {
		@NotNull
		private Double price;
		private Integer stock;
		private LocalDate date;
		private String name;
	}

	@BeforeEach
	void components() {
		UiTestComponents.install();
	}

	@Test
	void numberBoxBindsToAModelField() {
		final Product product = new Product();
		final NumberBox<Double> price = new NumberBox<>("price");
		final NumberBox<Integer> stock = new NumberBox<>("stock");
		// The step is set before binding, and the assertions show that binding keeps it. The price
		// box has no step set, yet it reports 0.01 once bound.
		stock.setStep(5.0);

		assertThat(price.setBoundObject(product)).isTrue();
		assertThat(price.getStep()).isEqualTo(0.01);
		assertThat(price.isRequired()).isTrue();
		assertThat(stock.setBoundObject(product)).isTrue();
		assertThat(stock.getStep()).isEqualTo(5.0);
		assertThat(stock.isRequired()).isFalse();
	}

	@Test
	void bindingTurnsPostedTextIntoTypedValues() {
		final Product product = new Product();
		new Binding(product, "date").setValue("2024-01-05");
		// Blank text is stored as null rather than as spaces, as the assertion on getName expects.
		new Binding(product, "name").setValue("  ");
		new Binding(product, "price").setValue("12.5");

		assertThat(product.getDate()).isEqualTo(LocalDate.of(2024, 1, 5));
		assertThat(product.getName()).isNull();
		assertThat(product.getPrice()).isEqualTo(12.5);
		assertThat(new Binding(product, "date").getValue()).isEqualTo("2024-01-05");
	}

	@Test
	void unboundInputKeepsItsValueInTheRequestObject() {
		final Switch agree = new Switch("agree", "Agree");
		agree.setValue(true);

		assertThat(agree.getValue()).isTrue();
		// The Switch was never given a bound object, so its value lands in the unbound field map
		// under the input's name.
		assertThat(((DefaultBoundObject) BindingContext.getInstance().getBoundObject()).getUnboundFieldMap()).containsEntry("agree", true);
	}
}
