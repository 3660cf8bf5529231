package fr.valnoren.boot;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helper class for {@link Number}.
 * 
 * @checkstyle HideUtilityClassConstructor (10 lines)
 * @see Number
 */
@UtilityClass
public class Numbers {

    /**
     * Returns whether a given number type is a decimal number type (float, double, etc.).
     * 
     * @param numberType
     *            A number type.
     * @return <code>true</code> if the number type is a decimal number type.
     */
    public static boolean isDecimalType(@NonNull final Class<?> numberType) {
        // Both primitive and wrapper classes are checked. Integer types, including BigInteger,
        // return false.
        return numberType.equals(Float.TYPE) || numberType.equals(Float.class) || numberType.equals(Double.TYPE) || numberType
                .equals(Double.class) || numberType.equals(BigDecimal.class);
    }

    /**
     * Truncates a double value to a given decimal count.
     * 
     * @param self
     *            A double value.
     * @param decimalCount
     *            A decimal count.
     * @return A truncated double value.
     */
    public static double truncate(final double self, final int decimalCount) {
        // Example: truncate(3.789, 2) scales to 378.9, floors to 378 and divides back to 3.78.
        final double power = Math.pow(10, decimalCount);
        final double value = self * power;
        // Negative values use ceil, so rounding is always toward zero: -3.789 gives -3.78, not
        // -3.79.
        return (self < 0 ? Math.ceil(value) : Math.floor(value)) / power;
    }

    /**
     * Truncates a float value to a given decimal count.
     * 
     * @param self
     *            A float value.
     * @param decimalCount
     *            A decimal count.
     * @return A truncated float value.
     */
    public static float truncate(final float self, final int decimalCount) {
        // The value is computed in double and then narrowed back to float.
        return (float) Numbers.truncate((double) self, decimalCount);
    }

}
