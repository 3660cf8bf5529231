/*
 * Translates a filter expression tree into an Elasticsearch QueryBuilder by visiting it. Each
 * comparison becomes a term, range or wildcard query on a field name resolved against rootType.
 * Each logical node wraps its two already-built sub-queries in a bool query. Field segments map to
 * their Spring Data Elasticsearch @Field names where present. Wildcard values are converted to
 * String by a ConversionService that is fetched from Component on first need and then kept in a
 * field.
 */
package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.functional.Box;
import fr.valnoren.boot.reflection.DynamicReflector;
import fr.valnoren.boot.reflection.FieldPath;

import java.lang.reflect.Field;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * ElasticSearch query expression builder
 *
 * @param <T> type
 */
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ElasticSearchQueryBuilder<T> implements BooleanExpression.Visitor<QueryBuilder> {
    /**
     * The separator is quoted so String.split, which takes a regular expression, splits on it
     * literally.
     */
    private static final String QUOTED_FIELD_PATH_SEPARATOR = Pattern.quote(FieldPath.SEPARATOR);

    @NonNull
    final Class<T> rootType;

    ConversionService conversionService;

    /**
     * Looks the service up lazily, so it is resolved only when a value actually needs conversion,
     * and reuses it afterwards.
     */
    private ConversionService getConversionService() {
        if (conversionService == null) {
            conversionService = Component.get(ConversionService.class);
        }

        return conversionService;
    }

    @Override
    public QueryBuilder visit(ComparisonExpression expression) {
        // resolve the field name
        final String name = resolveFieldPath(rootType, expression.getFieldPath());

        // extract operator and value
        final ComparisonOperator operator = expression.getOperator();
        final Object value = expression.getValue();

        // convert comparison to query depending on operator
        final QueryBuilder query;
        // Case-insensitive variants share the branch of their case-sensitive twin and differ only
        // in the caseInsensitive flag.
        switch (expression.getOperator()) {
            case EQUALS:
            case EQUALS_IGNORE_CASE:
                // Equality values are passed unconverted; EQUALS_IGNORE_CASE on "Paris" sets
                // caseInsensitive(true), so a stored "paris" also matches.
                query = QueryBuilders.termQuery(name, value).caseInsensitive(operator == ComparisonOperator.EQUALS_IGNORE_CASE);
                break;

            case NOT_EQUALS:
            case NOT_EQUALS_IGNORE_CASE:
                // Negation wraps the term query in the mustNot clause of a bool query, excluding
                // documents that match it.
                query = QueryBuilders.boolQuery()
                    .mustNot(QueryBuilders.termQuery(name, value).caseInsensitive(operator == ComparisonOperator.NOT_EQUALS_IGNORE_CASE));
                break;

            case LESS_THAN:
                // Range bounds are passed as given, without going through convertValue. Each range
                // case sets only one bound, so the other side stays open.
                query = QueryBuilders.rangeQuery(name)
                    .lt(value);
                break;

            case LESS_OR_EQUAL:
                query = QueryBuilders.rangeQuery(name)
                    .lte(value);
                break;

            case GREATER_THAN:
                query = QueryBuilders.rangeQuery(name)
                    .gt(value);
                break;

            case GREATER_OR_EQUAL:
                query = QueryBuilders.rangeQuery(name)
                    .gte(value);
                break;

            case STARTS_WITH:
            case STARTS_WITH_IGNORE_CASE:
                // Asterisks and question marks in the value are escaped so they match literally;
                // e.g. starts-with "a*b" becomes the pattern "a\*b*".
                query = QueryBuilders.wildcardQuery(name, escapeWildcardValue(value) + "*").caseInsensitive(operator == ComparisonOperator.STARTS_WITH_IGNORE_CASE);
                break;

            case ENDS_WITH:
            case ENDS_WITH_IGNORE_CASE:
                // A leading asterisk matches any prefix; for example, ends-with "ab" gives the
                // pattern "*ab".
                query = QueryBuilders.wildcardQuery(name, "*" + escapeWildcardValue(value)).caseInsensitive(operator == ComparisonOperator.ENDS_WITH_IGNORE_CASE);
                break;

            case CONTAINS:
            case CONTAINS_IGNORE_CASE:
                // Wildcards on both sides match the value anywhere; for example, contains "x?"
                // gives "*x\?*".
                query = QueryBuilders.wildcardQuery(name, "*" + escapeWildcardValue(value) + "*").caseInsensitive(operator == ComparisonOperator.CONTAINS_IGNORE_CASE);
                break;

            default:
                throw new UnsupportedOperationException("Unsupported comparison operator \"" + operator + "\".");
        }

        return query;
    }

    private String resolveFieldPath(@NonNull final Class<?> rootType, @NonNull final String fieldPath) {
        // The box carries the type reached so far across lambda calls, because a lambda cannot
        // reassign a local variable.
        final Box<Class<?>> boxedType = new Box<>(rootType);
        // Each segment is looked up on the type of the previous segment's field. A missing field
        // stops the whole resolution with an IllegalStateException.
        return Stream.of(fieldPath.split(QUOTED_FIELD_PATH_SEPARATOR))
            .map(fieldId -> {
                // find the corresponding field
                final Field field = DynamicReflector.findField(boxedType.getValue(),
                    true, false, fieldId)
                    .orElseThrow(() -> new IllegalStateException("Unable to find field path \"" + fieldPath + "\"."));
                boxedType.setValue(field.getType());

                // get field name within type
                final org.springframework.data.elasticsearch.annotations.Field annotation =
                    field.getAnnotation(org.springframework.data.elasticsearch.annotations.Field.class);
                // The mapping name from @Field takes precedence, and an absent annotation or empty
                // value falls back to the Java field name. For example, segments "owner" and
                // "mail", with @Field("email") on mail, resolve to owner, separator, email.
                final String fieldMappingId = annotation != null
                    ? annotation.value()
                    : null;

                return !Strings.isNullOrEmpty(fieldMappingId)
                    ? fieldMappingId
                    : fieldId;
            })
            .collect(Collectors.joining(FieldPath.SEPARATOR));
    }

    protected <U> U convertValue(@NonNull final Class<? extends U> expectedType, @NonNull final Object value) {
        return expectedType.isAssignableFrom(value.getClass())
            ? (U) value
            : getConversionService().convert(value, expectedType);
    }

    private String escapeWildcardValue(final Object value) {
        // Backslash-escapes asterisks and question marks so they match literally inside the
        // wildcard pattern built by the caller.
        return convertValue(String.class, value)
            .replace("*", "\\*").replace("?", "\\?");
    }

    @Override
    public QueryBuilder visit(LogicalExpression expression) {
        // Both operands are built recursively before the operator is checked, so nested trees are
        // translated depth-first.
        final QueryBuilder firstQueryBuilder = expression.getFirstOperand()
            .accept(this);
        final QueryBuilder secondQueryBuilder = expression.getSecondOperand()
            .accept(this);

        final BoolQueryBuilder builder;
        switch (expression.getOperator()) {
            case AND:
                builder = QueryBuilders.boolQuery()
                    .must(firstQueryBuilder)
                    .must(secondQueryBuilder);
                break;

            case OR:
                // A bool query with only should clauses matches a document when at least one of
                // them matches, which gives OR semantics.
                builder = QueryBuilders.boolQuery()
                    .should(firstQueryBuilder)
                    .should(secondQueryBuilder);
                break;

            default:
                throw new IncompatibleClassChangeError();
        }

        return builder;
    }
}
