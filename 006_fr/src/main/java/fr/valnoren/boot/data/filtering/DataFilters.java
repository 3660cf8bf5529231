package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.UniquelyIdentifiable;

import java.io.Serializable;

import lombok.experimental.UtilityClass;

/**
 * Utility class with methods to generate common {@link DataFilter data filters}.
 * 
 * @see DataFilter
 */
@UtilityClass
public class DataFilters {
	// ==================================================================
	/**
	 * Creates a filter that retrieves the desired {@link UniquelyIdentifiable uniquely identifiable} stored by <code>uid</code>
	 * 
	 * @param <U> The type of data (uniquely identifiable)
	 * @param <I> The type of identifier used to identify the data
	 * @param uid The <code>uid</code> of the desired data
	 * @return A filter obtaining the data
	 */
	public static <U extends UniquelyIdentifiable<I>, I extends Serializable> DataFilter<U> forUniquelyIdentifiable(final I uid) {
		// "uid" must match a bean property path on U. When evaluated by PredicateBuilder, EQUALS
		// uses Objects.equals, so a null uid matches items whose uid is null.
		return new DataFilter<U>(new ComparisonExpression(
				"uid",
				ComparisonOperator.EQUALS,
				uid));
	}
	// ==================================================================
	/**
	 * Creates a filter that retrieves the desired {@link Identifiable identifiable} by <code>id</code>
	 * 
	 * @param <U> The type of data (identifiable)
	 * @param id The <code>id</code> of the desired data
	 * @return A filter obtaining the data
	 */
	public static <U extends Identifiable> DataFilter<U> forIdentifiable(final String id) {
		// Equality here is exact and case-sensitive; use EQUALS_IGNORE_CASE for a case-insensitive
		// match.
		return new DataFilter<U>(new ComparisonExpression(
				"id",
				ComparisonOperator.EQUALS,
				id));
	}
	// ==================================================================
	/**
	 * Creates a filter that retrieves the desired nameable by <code>name</code>
	 * 
	 * @param <U> The type of the nameable
	 * @param name The name of the desired nameable
	 * @return A filter obtaining the data
	 */
	public static <U> DataFilter<U> forNameable(final String name) {
		// U is unconstrained, so a type without a "name" path fails only when the filter is
		// evaluated, not here.
		return new DataFilter<U>(new ComparisonExpression(
				"name",
				ComparisonOperator.EQUALS,
				name));
	}
	// ==================================================================
}
