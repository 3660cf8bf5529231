/*
 * Holds the ids of the items picked in a multi-selection; the forced protected no-arg constructor
 * leaves itemIds null.
 */
package fr.valnoren.boot.ui.form.data;

import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
public class MultiSelectionInfo {
    private final List<String> itemIds;

    public MultiSelectionInfo(List<String> itemIds) {
        this.itemIds = itemIds;
    }
}
