/*
 * Duration is a Measure stored as a whole number of milliseconds. Its unit table, ordered from
 * largest to smallest, drives both parsing of text ending in a unit id and formatting into the
 * first unit that gives a value of at least one.
 */
package fr.valnoren.boot.time;

import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Measure;

import java.util.List;

public final class Duration extends Measure<TimeUnit> {

    private static final long serialVersionUID = 4936976314998086603L;

    public static final int DAYS_PER_WEEK = 7;

    public static final int HOURS_PER_DAY = 24;

    public static final int MINUTES_PER_HOUR = 60;

    public static final int SECONDS_PER_MINUTE = 60;

    public static final int MILLISECONDS_PER_SECOND = 1000;

    /**
     * Both factors are int, so the product is computed in int and then widened: 60 * 1000 = 60000.
     */
    public static final long MILLISECONDS_PER_MINUTE = SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND;

    public static final long MILLISECONDS_PER_HOUR = MINUTES_PER_HOUR * MILLISECONDS_PER_MINUTE;

    /**
     * 24 * 3600000 = 86400000 ms a day, so a week is 604800000 ms.
     */
    public static final long MILLISECONDS_PER_DAY = HOURS_PER_DAY * MILLISECONDS_PER_HOUR;

    public static final long MILLISECONDS_PER_WEEK = DAYS_PER_WEEK * MILLISECONDS_PER_DAY;

    /**
     * Order matters because Measure takes the first entry that fits. A year is 31557600000 ms
     * (365.25 days), and a month is 30 days, or 2592000000 ms.
     */
    private static final List<Pair<Long, TimeUnit>> UNIT_CONVERSIONS = Lists.of(
            new Pair<>(31557600000L, TimeUnit.YEAR),
            new Pair<>(MILLISECONDS_PER_DAY * 30L, TimeUnit.MONTH),
            new Pair<>(MILLISECONDS_PER_WEEK, TimeUnit.WEEK),
            new Pair<>(MILLISECONDS_PER_DAY, TimeUnit.DAY),
            new Pair<>(MILLISECONDS_PER_HOUR, TimeUnit.HOUR),
            new Pair<>(MILLISECONDS_PER_MINUTE, TimeUnit.MINUTE),
            new Pair<>((long) MILLISECONDS_PER_SECOND, TimeUnit.SECOND),
            new Pair<>(1L, TimeUnit.MILLISECOND)
    );

    @Override
    protected List<Pair<Long, TimeUnit>> getUnitConversionFactors() {
        return UNIT_CONVERSIONS;
    }

    /**
     * The count is stored as given; only parsed text with a unit is checked for a negative result.
     */
    public Duration(long milliseconds) {
        super(milliseconds);
    }

    /**
     * Throws InvalidFormatException when the text is neither a number followed by a unit id nor a
     * plain unsigned long.
     */
    public Duration(String value) throws InvalidFormatException {
        super(value);
    }

    /**
     * The stored value is already in milliseconds, because every factor is relative to the 1 ms
     * entry.
     */
    public long toMilliseconds() {
        return getValue();
    }

}
