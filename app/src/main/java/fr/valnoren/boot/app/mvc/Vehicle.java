package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.model.DataModel;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The model of the vehicle screens: a name, a number of seats and, for an electric vehicle, its range.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Vehicle implements DataModel<String> {

    private static final long serialVersionUID = 1L;

    private String uid;
    @NotBlank
    private String name;
    @NotNull
    @Min(1)
    private Integer seats;
    private boolean electric;
    private Integer range;

    public Vehicle copy() {
        return new Vehicle(uid, name, seats, electric, range);
    }
}
