package fr.valnoren.boot.util;

import fr.valnoren.boot.Strings;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helpers that build the ids and dotted paths used as resource and property keys.
 */
@UtilityClass
public class Resources {

    /** Separator of the parts of a property path. */
    public static final String PROPERTY_PATH_SEPARATOR = ".";

    /**
     * The property id of a class is its uncapitalized simple name, e.g. "eventLogManager" for
     * EventLogManager.
     */
    public static String getPropertyClassId(@NonNull final Class<?> type) {
        return toPropertyId(type.getSimpleName());
    }

    public static String toPropertyId(@NonNull final String className) {
        return Strings.uncapitalize(className);
    }

    /**
     * Joins the parts with dots: ("model", "timeUnit", "HOUR") gives "model.timeUnit.HOUR".
     */
    public static String getPropertyPath(@NonNull final String... parts) {
        return String.join(PROPERTY_PATH_SEPARATOR, parts);
    }

    /**
     * Turns a text into an identifier: every run of characters other than letters and digits
     * becomes one hyphen, e.g. "break_word wrap" gives "break-word-wrap".
     */
    public static String toId(@NonNull final String s) {
        return s.replaceAll("[^\\p{L}\\p{N}]+", "-");
    }

}
