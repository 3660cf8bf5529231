/*
 * Turns a boolean expression tree into a Predicate by visiting it. Each comparison becomes a
 * lambda that reads the item's field path by reflection, converts that field value to the type the
 * operator needs, and compares it with the expression's constant value. Logical nodes combine the
 * predicates built for both children, and the whole tree is visited once, when the predicate is
 * built. The conversion service is used only when a field value is not already of the expected
 * type, and it is looked up on first use.
 */
package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;
import fr.valnoren.boot.reflection.Reflection;

import java.util.Objects;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * A {@link fr.valnoren.boot.data.filtering.dsl.BooleanExpression.Visitor BooleanExpression Visitor} that builds a {@link Predicate predicate}
 * from a {@link BooleanExpression boolean expression}.
 * 
 * @param <T> the type of item against which the resulting predicate is evaluated
 */
public class PredicateBuilder<T> implements BooleanExpression.Visitor<Predicate<T>> {
	// ==================================================================
	private static final Predicate<?> FALSE_PREDICATE = item -> false;
	// ==================================================================
	private ConversionService conversionService;
	// ==================================================================
	private ConversionService getConversionService() {
		// Looked up lazily, so predicates whose field values never need conversion never touch the
		// service.
		if (conversionService == null) {
			conversionService = Component.get(ConversionService.class);
		}
		return conversionService;
	}
	// ==================================================================
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Predicate<T> visit(final ComparisonExpression expression) {
		final String fieldPath = expression.getFieldPath();
		final ComparisonOperator operator = expression.getOperator();
		final Object value = expression.getValue();

		if (operator == ComparisonOperator.EQUALS) {
			// No conversion: with Objects.equals, a field holding Integer 1 does not equal a Long
			// 1 constant.
			return item -> Objects.equals(resolveFieldPathValue(Object.class, item, fieldPath), value);
		}
		if (operator == ComparisonOperator.EQUALS_IGNORE_CASE) {
			return item -> {
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				// The constant is cast to String only when the predicate is tested, so a
				// non-String constant throws ClassCastException at test time. With a null
				// constant, only a null field matches.
				return v == null ? value == null : v.equalsIgnoreCase((String) value);
			};
		}
		if (operator == ComparisonOperator.NOT_EQUALS) {
			return item -> !Objects.equals(resolveFieldPathValue(Object.class, item, fieldPath), value);
		}
		if (operator == ComparisonOperator.NOT_EQUALS_IGNORE_CASE) {
			return item -> {
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				// A null field matches only when the constant is non-null.
				return v == null ? value != null : !v.equalsIgnoreCase((String) value);
			};
		}
		// Every operator below needs a constant, so a null constant gives a predicate that rejects
		// every item without reading its field. Past this point the constant is non-null, so a
		// null field value makes each remaining operator return false.
		if (value == null) {
			return (Predicate<T>) FALSE_PREDICATE;
		}
		if (operator == ComparisonOperator.LESS_THAN) {
			return item -> {
				// Any Comparable field value passes unconverted, so for example an Integer field
				// compared with a String constant throws ClassCastException from compareTo. With
				// Integer 5 and constant 10, 5.compareTo(10) is negative and the item matches.
				final Comparable v = resolveFieldPathValue(Comparable.class, item, fieldPath);
				return v != null && v.compareTo(value) < 0;
			};
		}
		if (operator == ComparisonOperator.LESS_OR_EQUAL) {
			return item -> {
				final Comparable v = resolveFieldPathValue(Comparable.class, item, fieldPath);
				return v != null && v.compareTo(value) <= 0;
			};
		}
		if (operator == ComparisonOperator.GREATER_THAN) {
			return item -> {
				final Comparable v = resolveFieldPathValue(Comparable.class, item, fieldPath);
				return v != null && v.compareTo(value) > 0;
			};
		}
		if (operator == ComparisonOperator.GREATER_OR_EQUAL) {
			return item -> {
				final Comparable v = resolveFieldPathValue(Comparable.class, item, fieldPath);
				return v != null && v.compareTo(value) >= 0;
			};
		}
		if (operator == ComparisonOperator.STARTS_WITH) {
			return item -> {
				// A field value that is not a String, such as a number, goes through the
				// conversion service to get a String before it is matched.
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				return v == null ? value == null : v.startsWith((String) value);
			};
		}
		if (operator == ComparisonOperator.STARTS_WITH_IGNORE_CASE) {
			return item -> {
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				return v == null ? value == null : Strings.startsWithIgnoreCase(v, (String) value);
			};
		}
		if (operator == ComparisonOperator.ENDS_WITH) {
			return item -> {
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				return v == null ? value == null : v.endsWith((String) value);
			};
		}
		if (operator == ComparisonOperator.ENDS_WITH_IGNORE_CASE) {
			return item -> {
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				return v == null ? value == null : Strings.endsWithIgnoreCase(v, (String) value);
			};
		}
		if (operator == ComparisonOperator.CONTAINS) {
			return item -> {
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				return v == null ? value == null : v.contains((String) value);
			};
		}
		if (operator == ComparisonOperator.CONTAINS_IGNORE_CASE) {
			return item -> {
				final String v = resolveFieldPathValue(String.class, item, fieldPath);
				return v == null ? value == null : Strings.containsIgnoreCase(v, (String) value);
			};
		}

		// Operators without a branch above throw while the predicate is being built, not when it
		// is tested.
		throw new UnsupportedOperationException();
	}
	// ==================================================================
	@Override
	public Predicate<T> visit(final LogicalExpression expression) {
		// Both children are built before the operator is checked, so an unsupported sub-expression
		// fails here, at build time.
		final Predicate<T> firstPredicate = expression.getFirstOperand().accept(this);
		final LogicalOperator operator = expression.getOperator();
		final Predicate<T> secondPredicate = expression.getSecondOperand().accept(this);

		if (operator == LogicalOperator.AND) {
			return item -> {
				// Short-circuits: the second predicate is skipped, and its field never read, once
				// the first returns false.
				return firstPredicate.test(item) && secondPredicate.test(item);
			};
		}
		if (operator == LogicalOperator.OR) {
			return item -> {
				// Short-circuits: the second predicate is skipped once the first returns true.
				return firstPredicate.test(item) || secondPredicate.test(item);
			};
		}

		throw new UnsupportedOperationException();
	}
	// ==================================================================
	protected <U> U resolveFieldPathValue(final Class<? extends U> expectedType, final @NonNull T item, final String fieldPath) {
		// A null item fails the NonNull check with a NullPointerException before any field is
		// read.
		final Object value = Reflection.getBeanFieldPathValue(item, fieldPath);
		return convertValue(expectedType, value);
	}
	// ==================================================================
	@SuppressWarnings("unchecked")
	protected <U> U convertValue(final @NonNull Class<? extends U> expectedType, final Object value) {
		// Null stays null whatever the expected type, which is why every lambda checks for null
		// itself.
		if (value == null) {
			return null;
		}
		// A value that is already an instance of the expected type, such as any Comparable when
		// Comparable is expected, is returned as is.
		if (expectedType.isAssignableFrom(value.getClass())) {
			return (U) value;
		}
		return getConversionService().convert(value, expectedType);
	}
	// ==================================================================
}
