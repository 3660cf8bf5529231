/*
 * Checks message lookup from a bundle read as UTF-8, with arguments inserted into the message
 * text. It also covers enum translations through ExecutionStatus and the MissingResourceException
 * raised for an unknown code.
 */
package fr.valnoren.boot.i18n;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.tasking.ExecutionStatus;

import java.nio.charset.StandardCharsets;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class MessageSourceTest {

    @Test
    void messagesAndEnumTranslations() {
        final MessageSource source = new SimpleMessageSource("test-messages", StandardCharsets.UTF_8);
        assertThat(source.getMessage("hello", "Bob", 2)).isEqualTo("Hi Bob, 2");
        assertThat(ExecutionStatus.SUCCESS.translation()).isEqualTo("Success");
        // Messages for an enum model are looked up by constant name, as FAILURE shows here.
        assertThat(StandardMessageSources.forModel(ExecutionStatus.class).getMessage("FAILURE")).isEqualTo("Failure");
    }

    @Test
    void unknownCodeThrows() {
        assertThatThrownBy(() -> new DefaultMessageSource().getMessage("nope")).isInstanceOf(MissingResourceException.class);
    }

}
