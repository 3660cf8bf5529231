/*
 * Binary logical node joining two boolean expressions with and or or, plus helpers that fold
 * several operands into one left-nested chain.
 */
package fr.valnoren.boot.data.filtering.dsl;

import fr.valnoren.boot.dsl.BinaryExpression;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Streams;

import lombok.NonNull;

public class LogicalExpression extends BinaryExpression<BooleanExpression, LogicalOperator> implements BooleanExpression {

    public LogicalExpression(BooleanExpression firstOperand, LogicalOperator operator, BooleanExpression secondOperand) {
        super(firstOperand, operator, secondOperand);
    }


    public static BooleanExpression combine(@NonNull LogicalOperator operator, @NonNull BooleanExpression... operands) {
        return combine(operator, Lists.of(operands));
    }

    @SuppressWarnings("unchecked")
    public static BooleanExpression combine(@NonNull LogicalOperator operator, @NonNull Iterable<? extends BooleanExpression> operands) {
        // Left fold: combine(AND, a, b, c) gives ((a AND b) AND c). A single operand comes back
        // unwrapped, and no operands give null. The cast is only used to read elements.
        return Streams.of((Iterable<BooleanExpression>) operands)
                .reduce((acc, expr) -> new LogicalExpression(acc, operator, expr))
                .orElse(null);
    }


    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visit(this);
    }

}
