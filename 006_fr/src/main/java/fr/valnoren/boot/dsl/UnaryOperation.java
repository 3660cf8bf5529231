/*
 * Value type for an operation with one operator and one operand, both of which must be non-null.
 */
package fr.valnoren.boot.dsl;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Data
public abstract class UnaryOperation<T, O extends UnaryOperator> implements Expression {
    @NonNull
    private final O operator;
    @NonNull
    private final T operand;
}
