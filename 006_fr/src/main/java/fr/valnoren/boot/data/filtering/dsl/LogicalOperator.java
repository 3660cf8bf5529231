/*
 * Connectives parsed from the keywords and and or.
 */
package fr.valnoren.boot.data.filtering.dsl;

import fr.valnoren.boot.dsl.BinaryOperator;

public enum LogicalOperator implements BinaryOperator {

    AND,
    OR,

}
