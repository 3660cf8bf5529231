/*
 * Marker type for operators that take two operands in an expression.
 */
package fr.valnoren.boot.dsl;

public interface BinaryOperator {}
