/*
 * Tests parsing and printing of durations and file sizes with unit suffixes, plus version
 * increments and ordering. It also checks the InvalidFormatException raised for text that is not a
 * valid measure.
 */
package fr.valnoren.boot.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.io.FileSize;
import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.time.Duration;

import org.junit.jupiter.api.Test;

class MeasureTest {

    @Test
    void durationsFileSizesAndVersions() throws Exception {
        assertThat(new Duration("500ms").toMilliseconds()).isEqualTo(500);
        assertThat(new Duration("2s").toMilliseconds()).isEqualTo(2000);
        assertThat(new Duration("5m").toMilliseconds()).isEqualTo(300000);
        // 5400000 ms is 90 minutes, printed in hours as 1.5h.
        assertThat(new Duration(5400000)).hasToString("1.5h");
        // KB counts as 1000 bytes, not 1024.
        assertThat(new FileSize("10KB").toBytes()).isEqualTo(10000);
        // Printing a size and parsing the text back keeps the byte count of 1500000.
        assertThat(new FileSize(new FileSize(1500000).toString()).toBytes()).isEqualTo(1500000);

        assertThat(Version.of("1.2").incrementMinor()).hasToString("1.3");
        // A snapshot of a version sorts before the release with the same number.
        assertThat(Version.of("1.0.0-SNAPSHOT")).isLessThan(Version.of("1.0.0"));
    }

    @Test
    void textThatIsNoMeasureIsAnInvalidFormat() {
        assertThatThrownBy(() -> new FileSize("xKB")).isInstanceOf(InvalidFormatException.class);
        assertThatThrownBy(() -> new Duration("-2s")).isInstanceOf(InvalidFormatException.class);
    }

}
