package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;

import lombok.NoArgsConstructor;

/**
 * A {@link fr.valnoren.boot.data.filtering.dsl.BooleanExpression.Visitor BooleanExpression Visitor} clones a {@link BooleanExpression boolean expression}
 * for which childrens have been mapped.
 * <p>
 * Provides simple template methods to implement for mapping:
 * <ul>
 * <li>{@link #mapFieldPath(String, Object) field paths}</li>
 * <li>{@link #mapValue(String, Object) values}</li>
 * </ul>
 * 
 */
@NoArgsConstructor
public class ComparisonExpressionMapper implements BooleanExpression.Visitor<BooleanExpression> {
	// ==================================================================
	@Override
	public BooleanExpression visit(final ComparisonExpression expression) {
		// Both hooks get the original path and value, so mapValue never sees a path renamed by
		// mapFieldPath.
		final String fieldPath = expression.getFieldPath();
		final Object value = expression.getValue();
		// A new node is always built and the operator is copied unchanged, so the input tree is
		// never modified.
		return new ComparisonExpression(
				mapFieldPath(fieldPath, value),
				expression.getOperator(),
				mapValue(fieldPath, value));
	}
	// ==================================================================
	@Override
	public BooleanExpression visit(final LogicalExpression expression) {
		// Both operands are mapped recursively, the first before the second, and the operator is
		// kept.
		return new LogicalExpression(
				expression.getFirstOperand().accept(this),
				expression.getOperator(),
				expression.getSecondOperand().accept(this));
	}
	// ==================================================================
	/**
	 * Returns the mapped field path.
	 * 
	 * @param fieldPath the field path to be mapped
	 * @param value the corresponding value, may be {@code null}
	 * 
	 * @return the mapped field path
	 */
	protected String mapFieldPath(final String fieldPath, final Object value) {
		// The default is identity; override it to rename field paths.
		return fieldPath;
	}
	// ==================================================================
	/**
	 * Returns the mapped value.
	 * 
	 * @param fieldPath the field path to be mapped
	 * @param value the associated value, may be {@code null}
	 * 
	 * @return the mapped value
	 */
	protected Object mapValue(final String fieldPath, final Object value) {
		// The default is identity; override it to convert values, for example to the stored type.
		return value;
	}
	// ==================================================================
}
