/*
 * Writes a boolean expression tree as text by visiting its nodes and appending to one
 * StringBuilder owned by the instance. A comparison becomes field path, operator text and value
 * separated by spaces. A logical node wraps each operand in parentheses around its operator text.
 * Operator and type names come from tables built from the parser's maps, and values are rendered
 * by convertValue. The builder is never cleared, so each instance serves one expression: a second
 * visit appends after the first result. The conversion service is looked up only when a typed
 * value first needs it.
 */
package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;
import fr.valnoren.boot.util.Maps;

import java.util.Map;

import lombok.NonNull;

/**
 * A {@link fr.valnoren.boot.data.filtering.dsl.BooleanExpression.Visitor BooleanExpression Visitor} that formats a {@link BooleanExpression boolean expression}.
 * 
 */
public class BooleanExpressionFormatter implements fr.valnoren.boot.data.filtering.dsl.BooleanExpression.Visitor<CharSequence> {
	// ==================================================================
	private static final Map<ComparisonOperator, String> COMPARISON_OPERATOR_MAP = Maps.transpose(BooleanExpression.Parser.COMPARISON_OPERATOR_MAP);
	/**
	 * Operator text is looked up by enum constant; an operator with no entry is appended as "null"
	 * by StringBuilder.
	 */
	private static final Map<LogicalOperator, String> LOGICAL_OPERATOR_MAP = Maps.transpose(BooleanExpression.Parser.LOGICAL_OPERATOR_MAP);
	/**
	 * Keyed by exact class, so a subclass of a listed type is not found and convertValue throws.
	 */
	private static final Map<Class<?>, String> VALUE_TYPE_MAP = Maps.transpose(BooleanExpression.Parser.VALUE_TYPE_MAP);
	private static final String STRING_DELIMITER = Character.toString('\'');
	/**
	 * A quote inside a string value is written as a backslash followed by the quote.
	 */
	private static final String STRING_ESCAPED_DELIMITER = '\\' + STRING_DELIMITER;
	public static final String STRING_ESCAPE = BooleanExpression.Parser.STRING_ESCAPE;
	public static final String STRING_ESCAPED_ESCAPE = BooleanExpression.Parser.STRING_ESCAPED_ESCAPE;
	private static final String VALUE_START_DELIMITER = Character.toString('(');
	private static final String VALUE_END_DELIMITER = Character.toString(')');
	// ==================================================================
	private final StringBuilder sb = new StringBuilder();
	// ==================================================================
	private ConversionService conversionService;
	// ==================================================================
	private ConversionService getConversionService() {
		// Looked up on first use, so formatting that only involves null, boolean, number, string
		// and enum values never needs the service.
		if (conversionService == null) {
			conversionService = Component.get(ConversionService.class);
		}
		return conversionService;
	}
	// ==================================================================
	@Override
	public CharSequence visit(final ComparisonExpression expression) {
		// Returns the shared builder, so the result holds everything appended so far, including
		// text from enclosing nodes.
		return sb.append(expression.getFieldPath())
				.append(' ').append(COMPARISON_OPERATOR_MAP.get(expression.getOperator()))
				.append(' ').append(convertValue(expression.getValue()));
	}
	// ==================================================================
	@Override
	public CharSequence visit(final LogicalExpression expression) {
		// Each nesting level adds its own pair of parentheses. For example, the first operand's
		// text goes between "(" and ") ", then the operator text and " (", then the second operand
		// and ")".
		sb.append('(');
		expression.getFirstOperand().accept(this);
		sb.append(") ").append(LOGICAL_OPERATOR_MAP.get(expression.getOperator())).append(" (");
		expression.getSecondOperand().accept(this);
		return sb.append(')');
	}
	// ==================================================================
	protected String convertValue(final Object value) {
		// Null, Boolean, Number, String and enum values are written without a type prefix. Every
		// other value needs a VALUE_TYPE_MAP entry and is written as type(converted).
		if (value == null) {
			// Special handling of null value.
			return "null";
		}
		if (value instanceof Boolean) {
			// Special handling of boolean value.
			return ((Boolean) value).booleanValue() ? "true" : "false";
		}
		if (value instanceof Number) {
			// Special handling of number value.
			return value.toString();
		}
		if (value instanceof String) {
			// Special handling of string value.
			return escapeString((String) value);
		}
		if (value instanceof Enum) {
			// An enum value is written as its name, a string.
			return escapeString(((Enum<?>) value).name());
		}
		// For example, a value whose class maps to a type name t and converts to the string v is
		// written as t(v).
		final Class<?> valueType = value.getClass();
		final String type = VALUE_TYPE_MAP.get(valueType);
		if (type == null) {
			throw new UnsupportedOperationException("Unsupported value type \"" + valueType.getName() + "\".");
		}
		final String convertedValue = getConversionService().convert(value, String.class);
		return Strings.concat(type, VALUE_START_DELIMITER, convertedValue, VALUE_END_DELIMITER);
	}
	// ==================================================================
	private String escapeString(final @NonNull String value) {
		// Escapes are replaced before delimiters. Otherwise the backslashes added in front of
		// quotes could be doubled again by the escape replacement.
		return Strings.concat(STRING_DELIMITER, value.replace(STRING_ESCAPE, STRING_ESCAPED_ESCAPE).replace(STRING_DELIMITER, STRING_ESCAPED_DELIMITER), STRING_DELIMITER);
	}
	// ==================================================================
}
