package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * DataFilter(s) helper methods
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DataFilters {
    /**
     * Gets a predicate over a unique field based on whether the entity unique id field equals the specified unique id
     *
     * @param uid the unique id
     * @param <U> the uniquely identifiable type
     * @param <I> the uid type
     * @return the predicate
     */
    public static <U extends UniquelyIdentifiable<I>, I extends Serializable> DataFilter<U> forUniquelyIdentifiable(@NonNull final I uid) {
        // "uid" must match the entity field name that the query builders resolve. Lombok rejects a
        // null uid with NullPointerException.
        return new DataFilter<>(
            new ComparisonExpression("uid",
                ComparisonOperator.EQUALS, uid));
    }

    /**
     * Gets a predicate over a name based on whether the entity name field equals the specified name
     *
     * @param name the name
     * @param <U>  the nameable type
     * @return the predicate
     */
    public static <U> DataFilter<U> forNameable(final String name) {
        // A null name is allowed here. The JPA builder turns it into IS NULL, and the Mongo
        // builder passes it to is(null).
        return new DataFilter<>(
            new ComparisonExpression("name",
                ComparisonOperator.EQUALS, name));
    }
}
