package fr.valnoren.boot.ui.form.data;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The text typed in a suggestion box and the id of the picked item, if any, as read from a posted
 * event.
 */
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
public class SuggestionInfo {
    private final String value;
    private final String itemId;
}
