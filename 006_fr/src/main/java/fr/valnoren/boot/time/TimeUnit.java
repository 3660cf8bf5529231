package fr.valnoren.boot.time;

import fr.valnoren.boot.util.Measure;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Units of {@link Duration}, from largest to smallest. The id is the suffix read in texts such as
 * "1.5h", "2s" or "500ms".
 */
@Getter
@RequiredArgsConstructor
public enum TimeUnit implements Measure.Unit {

    YEAR("y"),
    MONTH("mo"),
    WEEK("w"),
    DAY("d"),
    HOUR("h"),
    MINUTE("m"),
    SECOND("s"),
    MILLISECOND("ms");

    private final String id;

}
