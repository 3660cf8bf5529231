/*
 * Exposes every constant of an enum type as an in-memory data source, in declaration order.
 */
package fr.valnoren.boot.data.source;

import java.util.ArrayList;
import java.util.EnumSet;

import lombok.NonNull;

public class EnumDataSource<T extends Enum<T>> extends InMemoryDataSource<T> {
    public EnumDataSource(@NonNull Class<T> enumClass) {
        super(new ArrayList<>(EnumSet.allOf(enumClass)));
    }
}
