/*
 * Holds a required field id and a sort direction flag.
 */
package fr.valnoren.boot.data.filtering.dsl;

import lombok.Data;
import lombok.NonNull;

@Data
public class SortOrder<T> {

    @NonNull
    private final String fieldId;

    private final boolean ascending;

}
