/*
 * Comparison kinds in pairs: case-sensitive and ignore-case. The parser maps symbols ending in *
 * to the ignore-case variant.
 */
package fr.valnoren.boot.data.filtering.dsl;

import fr.valnoren.boot.dsl.BinaryOperator;

public enum ComparisonOperator implements BinaryOperator {

    EQUALS,
    EQUALS_IGNORE_CASE,

    NOT_EQUALS,
    NOT_EQUALS_IGNORE_CASE,

    LESS_THAN,
    LESS_OR_EQUAL,

    GREATER_THAN,
    GREATER_OR_EQUAL,

    STARTS_WITH,
    STARTS_WITH_IGNORE_CASE,

    ENDS_WITH,
    ENDS_WITH_IGNORE_CASE,

    CONTAINS,
    CONTAINS_IGNORE_CASE,

}
