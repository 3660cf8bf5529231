package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.view.EditionView;

import org.springframework.validation.Errors;

/**
 * The edition of a vehicle.
 */
public interface VehicleEditionView extends EditionView<Vehicle> {

    /**
     * Shows the validation errors of the edited vehicle next to its inputs.
     *
     * @param errors the errors of the last submission, or {@code null}.
     */
    void setErrors(Errors errors);
}
