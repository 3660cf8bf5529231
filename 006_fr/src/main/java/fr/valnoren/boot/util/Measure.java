package fr.valnoren.boot.util;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.i18n.LocalizedEnum;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.text.InvalidFormatException;

import java.text.DecimalFormat;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * An amount kept as one long in the smallest unit. Subclasses give the unit factors from largest
 * to smallest.
 */
@Getter(AccessLevel.PROTECTED)
@AllArgsConstructor
public abstract class Measure<T extends Measure.Unit> implements Nameable, ValueType {

    private static final long serialVersionUID = -9218493726811368857L;

    public interface Unit extends Identifiable, LocalizedEnum {}

    // DecimalFormat is not thread-safe, so each thread formats with its own.
    private static final ThreadLocal<DecimalFormat> FORMATTER = ThreadLocal.withInitial(() -> new DecimalFormat("0.##"));

    private long value;

    /**
     * Used as the type name in InvalidFormatException, for example "duration".
     */
    @Override
    public String getName() {
        // Get class name in lower case
        return getClass().getSimpleName().toLowerCase();
    }

    protected abstract List<Pair<Long, T>> getUnitConversionFactors();

    /**
     * parseValue runs before the subclass constructor body, so getUnitConversionFactors must not
     * use instance fields.
     */
    protected Measure(@NonNull String value) throws InvalidFormatException {
        if (!parseValue(value)) {
            throw new InvalidFormatException(getName(), value);
        }
    }

    protected boolean parseValue(String value) {
        // The first unit whose id ends the text and leaves a number before it wins. So "500ms"
        // ends with the second's "s", but "500m" is no number and the millisecond's "ms" is tried.
        for (Pair<Long, T> pair : getUnitConversionFactors()) {
            T unit = pair.getSecondValue();
            String unitText = unit.getId();
            if (Strings.endsWithIgnoreCase(value, unitText)) {
                try {
                    // Parse value and multiply it to have it in the base unit
                    this.value = Math.round(Double.parseDouble(value.substring(0, value.length() - unitText.length()).trim()) * pair.getFirstValue());
                } catch (NumberFormatException ex) {
                    continue;
                }
                // A negative amount makes the text invalid.
                return this.value >= 0;
            }
        }
        // No unit: just parse the value
        try {
            // A leading minus sign or an empty text throws here and gives false.
            this.value = Long.parseUnsignedLong(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    public String toString() {
        for (Pair<Long, T> pair : getUnitConversionFactors()) {
            double result = (double) value / pair.getFirstValue();
            // Uses the first, largest unit worth at least 1. For example 5400000 ms becomes "1.5"
            // plus the hour translation. DecimalFormat "0.##" keeps at most two decimals.
            if (result >= 1) {
                return FORMATTER.get().format(result) + pair.getSecondValue().translation();
            }
        }
        // Reached only when value is 0 or below.
        return Long.toString(value);
    }

}
