/*
 * Checks small static helpers for strings, character sequences, characters, numbers and exception
 * causes against fixed inputs; each assertion stands alone, with no shared state between tests.
 */
package fr.valnoren.boot;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void stringCharacterNumberAndExceptionHelpers() {
        assertThat(Strings.removeDiacritics("Élève")).isEqualTo("Eleve");
        assertThat(Strings.padLeft("42", '0', 5)).isEqualTo("00042");
        // The result keeps both ends around an ellipsis, and the ellipsis counts toward the limit:
        // 10 characters cut to 5 gives 2 + "…" + 2.
        assertThat(Strings.truncateMiddle("abcdefghij", 5)).isEqualTo("ab…ij");
        // Matching ignores both case and accents, so "BRULEE" is found in "Brûlée".
        assertThat(Strings.containsIgnoreCaseAndDiacritics("Crème Brûlée", "BRULEE")).isTrue();
        assertThat(CharSequences.extract("a[bc]d", "[", "]", 0)).hasValue("bc");
        // 'é' is a letter, but not an ASCII one, so isAsciiLetter must be false for it.
        assertThat(Characters.isAsciiDigit('7') && !Characters.isAsciiLetter('é')).isTrue();
        // Truncation goes toward zero rather than rounding: -3.789 at two places gives -3.78, not
        // -3.79.
        assertThat(Numbers.truncate(-3.789, 2)).isEqualTo(-3.78);
        // 0.29 must come back unchanged even though 0.29 * 100 in double arithmetic is
        // 28.999999999999996.
        assertThat(Numbers.truncate(0.29, 2)).isEqualTo(0.29);
        assertThat(Exceptions.isCausedBy(new RuntimeException(new IOException()), IOException.class)).isTrue();
    }

    @Test
    void charSequenceIndexOfFindsTheCharacterInABuilder() {
        // indexOf accepts any CharSequence, here a StringBuilder and a StringBuffer. The array
        // form takes several candidate characters, so 'b' is found at 2 even though 'z' is absent.
        assertThat(CharSequences.indexOf(new StringBuilder("cab"), 'a', 0)).isEqualTo(1);
        assertThat(CharSequences.indexOf(new StringBuffer("cab"), new int[] { 'b', 'z' }, 0)).isEqualTo(2);
    }

    @Test
    void regionRunningPastTheEndDoesNotMatch() {
        // Three characters from offset 0 would run past the end of "ab", so this is expected to
        // return false rather than throw.
        assertThat(CharSequences.regionMatches("ab", 0, "abc", 0, 3)).isFalse();
        assertThat(CharSequences.regionMatches(new StringBuilder("xabc"), 1, "abc", 0, 3)).isTrue();
    }

}
