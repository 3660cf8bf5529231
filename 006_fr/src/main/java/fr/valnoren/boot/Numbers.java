package fr.valnoren.boot;

import java.math.BigDecimal;
import java.math.RoundingMode;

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
        // Rounding is toward zero, on the decimal digits: 0.29 stays 0.29 and -3.789 gives -3.78.
        // NaN and the infinities are returned as they are.
        return Double.isFinite(self) ? BigDecimal.valueOf(self).setScale(decimalCount, RoundingMode.DOWN).doubleValue() : self;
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
        // The value is computed from its float decimal representation.
        return Float.isFinite(self) ? new BigDecimal(Float.toString(self)).setScale(decimalCount, RoundingMode.DOWN).floatValue() : self;
    }

}
