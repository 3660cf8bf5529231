/*
 * Provides a numeric input whose value type comes first from an explicit valueType, then from the
 * bound field's type, then from the inherited default. Binding fills in a missing step from that
 * type: 0.01 for decimal types, 1.0 otherwise.
 */
package fr.valnoren.boot.ui.form.input;

import fr.valnoren.boot.Numbers;
import fr.valnoren.boot.ui.Input;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class NumberBox<T extends Number> extends Input<T> {
    private Double step;

    @Override
    public Class<T> getValueType() {
        if (valueType != null) {
            return valueType;
        } else if (isBound()) {
            // Unchecked cast of the field's declared type to Class<T>; nothing here checks it
            // against T.
            return (Class<T>) getBoundField().getType();
        }
        return super.getValueType();
    }

    @Setter
    private Class<T> valueType;

    // Defaults the step from the value type once bound.
    @Override
    public boolean setBoundObject(Object boundObject) {
        boolean bound = super.setBoundObject(boundObject);
        // A step set before binding is kept; the default is applied only after a successful bind.
        if (bound && (step == null)) {
            step = Numbers.isDecimalType(getValueType()) ? 0.01 : 1.0;
        }
        return bound;
    }

    public NumberBox(String id, String name) {
        super(id, name);
    }

    public NumberBox(String boundFieldPath) {
        super(boundFieldPath);
    }
}
