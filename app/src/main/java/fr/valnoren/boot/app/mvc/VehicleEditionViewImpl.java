/*
 * Request-scoped vehicle edition view: initComponents builds a post-back form and the seats,
 * electric and range inputs; setEditionModel binds them all to one Vehicle; and setErrors copies
 * field errors of a refused save onto them. The range box is shown only for an electric vehicle,
 * both when a model is set and when the switch changes. The name has no input object, so its error
 * is kept as a plain string. setEditionModel and setErrors use the components, so initComponents
 * must have run before either.
 */
package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.view.AbstractView;
import fr.valnoren.boot.ui.Input;
import fr.valnoren.boot.ui.form.PostBackForm;
import fr.valnoren.boot.ui.form.input.NumberBox;
import fr.valnoren.boot.ui.form.input.Switch;

import java.util.List;

import lombok.Getter;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.web.context.annotation.RequestScope;

@Getter
@Component
@RequestScope
public class VehicleEditionViewImpl extends AbstractView implements VehicleEditionView {

    private PostBackForm<Vehicle> form;
    private NumberBox<Integer> seatsBox;
    private Switch electricSwitch;
    private NumberBox<Integer> rangeBox;
    private Vehicle editionModel;
    /**
     * The error of the name, entered in a plain text field.
     */
    private String nameError;

    @Override
    protected void initComponents() {
        form = new PostBackForm<>();
        seatsBox = new NumberBox<>("seats");
        electricSwitch = new Switch("electric");
        rangeBox = new NumberBox<>("range");
        // A click on the switch posts back: the range is asked of an electric vehicle only.
        electricSwitch.addValueChangeEventHandler(event -> rangeBox.setVisible(Boolean.TRUE.equals(event.getValue())));
    }

    @Override
    public void setEditionModel(Vehicle editionModel) {
        this.editionModel = editionModel;
        form.setBoundObject(editionModel);
        for (Input<?> input : List.of(seatsBox, electricSwitch, rangeBox)) {
            input.setBoundObject(editionModel);
        }
        // Sets the initial visibility from the model, since the switch handler only reacts to
        // later changes.
        rangeBox.setVisible(editionModel.isElectric());
    }

    @Override
    public void setErrors(Errors errors) {
        final FieldError nameFieldError = errors != null ? errors.getFieldError("name") : null;
        nameError = nameFieldError != null ? nameFieldError.getDefaultMessage() : null;
        for (Input<?> input : List.of(seatsBox, electricSwitch, rangeBox)) {
            final FieldError error = errors != null ? errors.getFieldError(input.getBoundFieldPath()) : null;
            input.setErrorMessage(error != null ? error.getDefaultMessage() : null);
        }
    }
}
