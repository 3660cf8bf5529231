/*
 * Marker type for operators that take a single operand in an expression.
 */
package fr.valnoren.boot.dsl;

public interface UnaryOperator {}
