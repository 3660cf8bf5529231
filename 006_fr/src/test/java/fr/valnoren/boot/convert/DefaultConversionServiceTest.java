/*
 * Checks DefaultConversionService on strings, numbers, booleans, dates and UUIDs, the fallback for
 * a source with no direct converter, and that failures come out as ConversionException. One
 * service instance is shared by all tests.
 */
package fr.valnoren.boot.convert;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DefaultConversionServiceTest {

    private final DefaultConversionService service = new DefaultConversionService();

    @Test
    void convertsThroughTheRegisteredConverters() {
        // A primitive int target yields a boxed 8080.
        assertThat(service.convert("8080", int.class)).isEqualTo(8080);
        assertThat(service.convert(2, Long.class)).isEqualTo(2L);
        // Case is ignored: "TRUE" gives true.
        assertThat(service.convert("TRUE", Boolean.class)).isTrue();
        assertThat(service.convert("2024-01-31", LocalDate.class)).isEqualTo(LocalDate.of(2024, 1, 31));
        final UUID uuid = UUID.randomUUID();
        assertThat(service.convert(uuid.toString(), UUID.class)).isEqualTo(uuid);
        // "x" already is a CharSequence, so it is expected back unchanged.
        assertThat(service.convertIfNecessary("x", CharSequence.class)).isEqualTo("x");
    }

    @Test
    void sourceWithoutTheTargetFallsBackToItsSupertypes() {
        // Per the test's name, Integer and Float reach String through a supertype's converter,
        // giving "8080" and "1.5".
        assertThat(service.convert(8080, String.class)).isEqualTo("8080");
        assertThat(service.convert(1.5f, String.class)).isEqualTo("1.5");
    }

    @Test
    void failuresBecomeConversionExceptions() {
        assertThatThrownBy(() -> service.convert("x", Integer.class)).isInstanceOf(ConversionException.class);
        // No route from Long to LocalDate exists, and that too must surface as
        // ConversionException.
        assertThatThrownBy(() -> service.convert(1L, LocalDate.class)).isInstanceOf(ConversionException.class);
    }

}
