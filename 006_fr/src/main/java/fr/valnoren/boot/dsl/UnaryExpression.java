/*
 * Unary operation whose operand is itself an expression of the given type.
 */
package fr.valnoren.boot.dsl;

public abstract class UnaryExpression<E extends Expression, O extends UnaryOperator>
        extends UnaryOperation<E, O> {
    public UnaryExpression(O operator, E operand) {
        super(operator, operand);
    }
}
