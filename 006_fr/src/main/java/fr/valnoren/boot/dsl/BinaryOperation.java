/*
 * Value type for an operation with an operator and two operands; the first operand and the
 * operator must be non-null, while the second may be null.
 */
package fr.valnoren.boot.dsl;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Data
public abstract class BinaryOperation<T1, T2, O extends BinaryOperator> implements Expression {
    @NonNull
    private final T1 firstOperand;
    @NonNull
    private final O operator;
    private final T2 secondOperand;
}
