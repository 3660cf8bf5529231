/*
 * Turns a filter expression tree into a JPA Criteria Predicate for one query root. Comparisons
 * resolve their field path against root and become equality, ordering or LIKE predicates built
 * with criteriaBuilder. Logical nodes combine the predicates of their two operands. Values are
 * adapted to the field's Java type, to String or to Comparable, converting through a
 * ConversionService that is looked up from Component on first use.
 */
package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.reflection.FieldPath;

import java.util.regex.Pattern;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * JPA predicate builder
 */
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class JpaPredicateBuilder implements BooleanExpression.Visitor<Predicate> {
    /**
     * Quoting makes String.split treat the separator literally instead of as a regular expression.
     */
    private static final String QUOTED_FIELD_PATH_SEPARATOR = Pattern.quote(FieldPath.SEPARATOR);

    @NonNull
    final Root<?> root;
    @NonNull
    final CriteriaBuilder criteriaBuilder;

    ConversionService conversionService;

    /**
     * Resolves the service only the first time a value needs converting, then reuses the stored
     * instance.
     */
    private ConversionService getConversionService() {
        if (conversionService == null) {
            conversionService = Component.get(ConversionService.class);
        }

        return conversionService;
    }

    @Override
    public Predicate visit(ComparisonExpression expression) {
        // get target field
        final Path fieldPath = resolveFieldPath(root, expression.getFieldPath());

        // extract value
        final Object value = expression.getValue();

        // convert comparison to predicate depending on operator
        final Predicate predicate;
        switch (expression.getOperator()) {
            case EQUALS:
                // handle null value
                if (value != null) {
                    // A null value instead becomes IS NULL, because an SQL equality against NULL
                    // is never true. A non-null value is first converted to the field's Java type,
                    // so a String "42" can be compared with an Integer attribute if the service
                    // can convert it.
                    predicate = criteriaBuilder.equal(
                        fieldPath,
                        convertValue(fieldPath.getJavaType(), value));
                } else {
                    // null
                    predicate = criteriaBuilder.isNull(
                        fieldPath);
                }
                break;

            case EQUALS_IGNORE_CASE:
                // Both sides are upper-cased, the column through SQL upper and the value in Java,
                // so "abc" matches a stored "ABC". A null value fails the @NonNull check of
                // convertValue.
                predicate = criteriaBuilder.equal(
                    criteriaBuilder.upper(fieldPath.as(String.class)),
                    convertValue(String.class, value)
                        .toUpperCase());
                break;

            case NOT_EQUALS:
                // handle null value
                if (value != null) {
                    // The OR with IS NULL keeps rows whose column is null, which a plain SQL
                    // inequality would drop. A null value instead becomes IS NOT NULL.
                    predicate = criteriaBuilder.or(
                        criteriaBuilder.notEqual(
                            fieldPath,
                            convertValue(fieldPath.getJavaType(), value)),
                        criteriaBuilder.isNull(
                            fieldPath));
                } else {
                    // not null
                    predicate = criteriaBuilder.isNotNull(fieldPath);
                }
                break;

            case NOT_EQUALS_IGNORE_CASE:
                // Unlike NOT_EQUALS, this case adds no null branch, so rows whose column is null
                // are not matched.
                predicate = criteriaBuilder.notEqual(
                    criteriaBuilder.upper(fieldPath.as(String.class)),
                    convertValue(String.class, value)
                        .toUpperCase());
                break;

            case LESS_THAN:
                // Ordering comparisons only need the value to be Comparable; a value that is not
                // Comparable is converted through the ConversionService.
                predicate = criteriaBuilder.lessThan(
                    fieldPath,
                    convertValue(Comparable.class, value));
                break;

            case LESS_OR_EQUAL:
                predicate = criteriaBuilder.lessThanOrEqualTo(
                    fieldPath,
                    convertValue(Comparable.class, value));
                break;

            case GREATER_THAN:
                predicate = criteriaBuilder.greaterThan(
                    fieldPath,
                    convertValue(Comparable.class, value));
                break;

            case GREATER_OR_EQUAL:
                predicate = criteriaBuilder.greaterThanOrEqualTo(
                    fieldPath,
                    convertValue(Comparable.class, value));
                break;

            // Backslashes, percent signs and underscores in the value are prefixed with the escape
            // character \ before the trailing % wildcard is added; e.g. "50%" gives "50\%%".
            case STARTS_WITH:
                predicate = criteriaBuilder.like(
                    fieldPath.as(String.class),
                    Strings.concat(escapeLikeValue(value), "%"), '\\');
                break;

            case STARTS_WITH_IGNORE_CASE:
                // Upper-casing after escaping leaves the backslash escapes intact; for example,
                // "a_b" becomes "A\_B%".
                predicate = criteriaBuilder.like(
                    criteriaBuilder.upper(fieldPath.as(String.class)),
                    Strings.concat(escapeLikeValue(value)
                        .toUpperCase(), "%"), '\\');
                break;

            case ENDS_WITH:
                // The wildcard goes in front; for example, ends-with "doc" gives "%doc".
                predicate = criteriaBuilder.like(
                    fieldPath.as(String.class),
                    Strings.concat("%", escapeLikeValue(value)), '\\');
                break;

            case ENDS_WITH_IGNORE_CASE:
                predicate = criteriaBuilder.like(
                    criteriaBuilder.upper(fieldPath.as(String.class)),
                    Strings.concat("%", escapeLikeValue(value)
                        .toUpperCase()), '\\');
                break;

            case CONTAINS:
                // Percent signs on both sides match the value anywhere in the column text.
                predicate = criteriaBuilder.like(
                    fieldPath.as(String.class),
                    Strings.concat("%", escapeLikeValue(value), "%"), '\\');
                break;

            case CONTAINS_IGNORE_CASE:
                predicate = criteriaBuilder.like(
                    criteriaBuilder.upper(fieldPath.as(String.class)),
                    Strings.concat("%", escapeLikeValue(value)
                        .toUpperCase(), "%"), '\\');
                break;

            default:
                // Any operator without a case above is rejected with an error.
                throw new IncompatibleClassChangeError();
        }

        return predicate;
    }

    /**
     * Walks the segments from the root with Path.get, using the Java attribute names exactly as
     * they appear in the path. An unknown name is rejected by Path.get itself.
     */
    protected Path resolveFieldPath(Root<?> root, @NonNull final String fieldPath) {
        final String[] fieldIds = fieldPath.split(QUOTED_FIELD_PATH_SEPARATOR);
        Path current = root;
        for (final String fieldId : fieldIds) {
            current = current.get(fieldId);
        }

        return current;
    }

    /**
     * Returns the value unchanged if it already has the expected type, and otherwise delegates to
     * the ConversionService. The unchecked cast relies on the isAssignableFrom test.
     */
    protected <T> T convertValue(@NonNull final Class<? extends T> expectedType, @NonNull final Object value) {
        return expectedType.isAssignableFrom(value.getClass())
            ? (T) value
            : getConversionService().convert(value, expectedType);
    }

    private String escapeLikeValue(final Object value) {
        // The backslash is doubled first. Escaping it after % or _ would also double the
        // backslashes that those replacements add.
        return convertValue(String.class, value)
            .replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    @Override
    public Predicate visit(LogicalExpression expression) {
        // build first expression
        final Predicate firstPredicate = expression.getFirstOperand().accept(this);

        // build second expression
        final Predicate secondPredicate = expression.getSecondOperand().accept(this);

        // convert comparison to predicate depending on operator
        final Predicate predicate;
        switch (expression.getOperator()) {
            case AND:
                predicate = criteriaBuilder.and(firstPredicate, secondPredicate);
                break;

            case OR:
                predicate = criteriaBuilder.or(firstPredicate, secondPredicate);
                break;

            default:
                throw new IncompatibleClassChangeError();
        }

        return predicate;
    }
}
