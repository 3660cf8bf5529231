/*
 * Binary operation whose two operands share one expression type; here the second operand must also
 * be non-null.
 */
package fr.valnoren.boot.dsl;

import lombok.NonNull;

public abstract class BinaryExpression<E extends Expression, O extends BinaryOperator>
        extends BinaryOperation<E, E, O> {
    public BinaryExpression(E firstOperand, O operator, @NonNull E secondOperand) {
        super(firstOperand, operator, secondOperand);
    }
}
