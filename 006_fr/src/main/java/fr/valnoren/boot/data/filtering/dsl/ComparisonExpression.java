package fr.valnoren.boot.data.filtering.dsl;

import fr.valnoren.boot.dsl.BinaryOperation;

/**
 * A comparison of the value found at a field path with a given value, such as name =~* 'jo'. The
 * value may be null.
 */
public class ComparisonExpression extends BinaryOperation<String, Object, ComparisonOperator> implements BooleanExpression {

    public ComparisonExpression(String fieldPath, ComparisonOperator operator, Object value) {
        super(fieldPath, operator, value);
    }


    public String getFieldPath() {
        return getFirstOperand();
    }

    public Object getValue() {
        return getSecondOperand();
    }


    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visit(this);
    }

}
