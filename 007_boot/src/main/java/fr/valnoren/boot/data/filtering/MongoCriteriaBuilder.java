/*
 * Converts a filter expression tree into a Spring Data MongoDB Criteria. Comparisons apply is, ne,
 * lt, lte, gt, gte or regex to the raw field path. Text operators build regular expressions from
 * the value converted to String and quoted with Pattern.quote, so the value matches literally.
 * Logical nodes hand the criteria of their operands to a single andOperator or orOperator call.
 */
package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * MongoDB criteria builder
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
public class MongoCriteriaBuilder implements BooleanExpression.Visitor<Criteria> {
    /**
     * Regex option letter requesting case-insensitive matching.
     */
    private static final String REGEX_IGNORE_CASE = "i";

    ConversionService conversionService;

    /**
     * Fetched from Component only when a conversion is first needed, then reused.
     */
    private ConversionService getConversionService() {
        if (conversionService == null) {
            conversionService = Component.get(ConversionService.class);
        }

        return conversionService;
    }

    @Override
    public Criteria visit(ComparisonExpression expression) {
        // get target field
        final String fieldPath = expression.getFieldPath();
        // The field path is used as given, with no per-segment mapping or validation.
        final Criteria fieldCriteria = Criteria.where(fieldPath);

        // extract value
        final Object value = expression.getValue();

        // convert comparison to criteria depending on operator
        final Criteria criteria;
        switch (expression.getOperator()) {
            case EQUALS:
                // Equality and inequality pass the value unconverted, so a null value reaches the
                // criteria as it is.
                criteria = fieldCriteria.is(value);
                break;

            case EQUALS_IGNORE_CASE:
                // Case-insensitive equality is an anchored, case-insensitive regex over the quoted
                // value. For example, "a.b" becomes ^\Qa.b\E$ with option i, so the dot is
                // literal.
                criteria = fieldCriteria.regex(escapeIgnoreCaseValue(value), REGEX_IGNORE_CASE);
                break;

            case NOT_EQUALS:
                criteria = fieldCriteria.ne(value);
                break;

            case NOT_EQUALS_IGNORE_CASE:
                // not() negates the regex that follows, matching documents whose field is not
                // equal to the value ignoring case.
                criteria = fieldCriteria.not()
                    .regex(escapeIgnoreCaseValue(value), REGEX_IGNORE_CASE);
                break;

            case LESS_THAN:
                // Bounds are converted to Comparable only when the value is not already one; null
                // fails the @NonNull check.
                criteria = fieldCriteria.lt(convertValue(Comparable.class, value));
                break;

            case LESS_OR_EQUAL:
                criteria = fieldCriteria.lte(convertValue(Comparable.class, value));
                break;

            case GREATER_THAN:
                criteria = fieldCriteria.gt(convertValue(Comparable.class, value));
                break;

            case GREATER_OR_EQUAL:
                criteria = fieldCriteria.gte(convertValue(Comparable.class, value));
                break;

            case STARTS_WITH:
                // Only the start is anchored, so "ab" gives ^\Qab\E. Without option i, the match
                // is case-sensitive.
                criteria = fieldCriteria.regex(
                    Strings.concat("^", escapeRegexValue(value)));
                break;

            case STARTS_WITH_IGNORE_CASE:
                criteria = fieldCriteria.regex(
                    Strings.concat("^", escapeRegexValue(value)), REGEX_IGNORE_CASE);
                break;

            case ENDS_WITH:
                // Here only the end is anchored, so "ab" gives \Qab\E$.
                criteria = fieldCriteria.regex(
                    Strings.concat(escapeRegexValue(value), "$"));
                break;

            case ENDS_WITH_IGNORE_CASE:
                criteria = fieldCriteria.regex(
                    Strings.concat(escapeRegexValue(value), "$"),
                    REGEX_IGNORE_CASE);
                break;

            case CONTAINS:
                // With no anchor, the regex matches the value anywhere in the field.
                criteria = fieldCriteria.regex(escapeRegexValue(value));
                break;

            case CONTAINS_IGNORE_CASE:
                criteria = fieldCriteria.regex(escapeRegexValue(value), REGEX_IGNORE_CASE);
                break;

            default:
                throw new IncompatibleClassChangeError();
        }

        return criteria;
    }

    protected <T> T convertValue(@NonNull final Class<? extends T> expectedType, @NonNull final Object value) {
        return expectedType.isAssignableFrom(value.getClass())
            ? (T) value
            : getConversionService().convert(value, expectedType);
    }

    private String escapeIgnoreCaseValue(final Object value) {
        // Anchors both ends so the whole field must match, not just a substring.
        return Strings.concat("^", escapeRegexValue(value), "$");
    }

    private String escapeRegexValue(final Object value) {
        return Pattern.quote(convertValue(String.class, value));
    }

    @Override
    public Criteria visit(LogicalExpression expression) {
        // Operands are collected into one list and wrapped once. For example, A AND (B AND C)
        // yields a single andOperator over A, B and C.
        final ArrayList<Criteria> cs = new ArrayList<>();
        collectFactorizableCriteria(expression, cs);

        final Criteria criteria;
        switch (expression.getOperator()) {
            case AND:
                criteria = new Criteria().andOperator(cs);
                break;

            case OR:
                criteria = new Criteria().orOperator(cs);
                break;

            default:
                throw new IncompatibleClassChangeError();
        }

        return criteria;
    }

    // flattens nested expressions sharing the same operator into a single criteria list
    private void collectFactorizableCriteria(final LogicalExpression expression, final List<Criteria> cs) {
        // Operands that are comparisons, or logical nodes with a different operator, are visited
        // normally and added as one criteria each. For example, A AND (B OR C) gives the list A,
        // orOperator(B, C).
        final BooleanExpression firstExpression = expression.getFirstOperand();
        final LogicalOperator operator = expression.getOperator();
        final BooleanExpression secondExpression = expression.getSecondOperand();

        // first expression
        if ((firstExpression instanceof LogicalExpression) && (((LogicalExpression) firstExpression).getOperator() == operator)) {
            collectFactorizableCriteria((LogicalExpression) firstExpression, cs);
        } else {
            cs.add(firstExpression.accept(this));
        }

        // second expression
        if ((secondExpression instanceof LogicalExpression) && (((LogicalExpression) secondExpression).getOperator() == operator)) {
            // Recursion descends through the second operand the same way, keeping left-to-right
            // order in the list.
            collectFactorizableCriteria((LogicalExpression) secondExpression, cs);
        } else {
            cs.add(secondExpression.accept(this));
        }
    }
}
