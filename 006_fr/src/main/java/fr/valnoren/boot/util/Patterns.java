/*
 * Regex helpers that either rewrite each match with a function of its Matcher or stream one mapped
 * value per match. The string-regex overloads compile with MULTILINE and DOTALL, so ^ and $ match
 * at line breaks and . also matches newlines.
 */
package fr.valnoren.boot.util;

import fr.valnoren.boot.text.TextReplacement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Utility functions for {@link Pattern} objects.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Patterns {

    /**
     * Replacements are gathered as start, end and text from the original input and then passed to
     * TextReplacement.apply in one call. When the replacer returns null, nothing is recorded for
     * that match.
     */
    public static String replaceAll(@NonNull Pattern self, @NonNull CharSequence charSequence, @NonNull Function<Matcher, String> replacer) {
        Matcher matcher = self.matcher(charSequence);
        List<TextReplacement> replacements = new ArrayList<>();
        while (matcher.find()) {
            String value = replacer.apply(matcher);
            if (value != null) {
                replacements.add(new TextReplacement(matcher.start(), matcher.end(), value));
            }
        }
        return TextReplacement.apply(charSequence, replacements);
    }

    /**
     * The regex is compiled again on every call.
     */
    public static String replaceAll(String regex, CharSequence charSequence, Function<Matcher, String> replacer) {
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL);
        return replaceAll(pattern, charSequence, replacer);
    }

    /**
     * The iterator shares one Matcher, so mapper receives it positioned on the current match and
     * must read the groups before returning.
     */
    public static <T> Stream<T> findAll(@NonNull Pattern self, @NonNull CharSequence charSequence, @NonNull Function<Matcher, T> mapper) {
        Matcher matcher = self.matcher(charSequence);
        return Streams.of(new Iterator<T>() {

            private boolean found;

            @Override
            public boolean hasNext() {
                // Each hasNext call advances the matcher by one find, so each call has to be
                // followed by exactly one next.
                found = matcher.find();
                return found;
            }

            @Override
            public T next() {
                // After hasNext, next uses the match that was already found; a next without
                // hasNext runs the find itself. Clearing found makes the next such call search
                // again.
                if (!found && !hasNext()) {
                    throw new NoSuchElementException();
                }
                found = false;
                return mapper.apply(matcher);
            }

        });
    }

    public static <T> Stream<T> findAll(String regex, CharSequence charSequence, Function<Matcher, T> mapper) {
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL);
        return findAll(pattern, charSequence, mapper);
    }

}
