package fr.valnoren.boot.dsl;

/**
 * getOperator returns UnaryOperator rather than O, because the superclass is parameterized that
 * way.
 */
public abstract class UnaryExpression<E extends Expression, O extends UnaryOperator>
        extends UnaryOperation<E, UnaryOperator> {
    public UnaryExpression(O operator, E operand) {
        super(operator, operand);
    }
}
