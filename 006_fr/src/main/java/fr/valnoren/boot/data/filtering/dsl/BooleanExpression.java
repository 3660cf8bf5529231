/*
 * Parses a small filter language into a tree of boolean expressions and turns the tree back into
 * text. The static parse method runs a Parser over the whole input. The parser builds
 * ComparisonExpression leaves (field path, operator, value) and joins them into LogicalExpression
 * nodes. Each partial result passes through the base parser's single value slot via setValue and
 * getValue, so callers must read a result before the next parse step overwrites it. Formatting
 * goes the other way through a Visitor, whose two visit methods cover both node kinds.
 */
package fr.valnoren.boot.data.filtering.dsl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.filtering.BooleanExpressionFormatter;
import fr.valnoren.boot.dsl.Expression;
import fr.valnoren.boot.reflection.BeanFieldPath;
import fr.valnoren.boot.text.Formattable;
import fr.valnoren.boot.text.ParserException;
import fr.valnoren.boot.util.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

public interface BooleanExpression extends Formattable, Expression {

    /**
     * Throws instead of returning false. The message names what the parser last expected, if
     * anything, e.g. "Invalid boolean expression a value was expected."
     */
    static BooleanExpression parse(String s) {
        Parser parser = new Parser();
        if (!parser.parse(s)) {
            String expected = parser.getExpected();
            throw new ParserException(parser, String.format("Invalid boolean expression%s.", expected != null ? " " + expected + " was expected" : ""));
        }

        return parser.getValue();
    }


    <T> T accept(Visitor<T> visitor);

    @Override
    @NonNull
    default String format() {
        // Renders the tree by letting a BooleanExpressionFormatter visit it and taking the string
        // of what that returns.
        return accept(new BooleanExpressionFormatter()).toString();
    }


    interface Visitor<T> {

        T visit(ComparisonExpression expression);

        T visit(LogicalExpression expression);

    }


    /**
     * Recursive-descent parser for input such as (age >= 18 and name =~* 'jo') or active = true,
     * built on the field-path parser for character handling and the shared value slot.
     */
    class Parser extends BeanFieldPath.Parser {

        /**
         * Grouping and typed literals use the same brackets. They never clash, because a group
         * starts where an operand is expected and a typed literal only follows a type word after
         * an operator.
         */
        public static final char PRIORITARY_EXPRESSION_START_DELIMITER_CHAR = '(';
        public static final char PRIORITARY_EXPRESSION_END_DELIMITER_CHAR = ')';

        public static final char VALUE_START_DELIMITER_CHAR = '(';
        public static final char VALUE_END_DELIMITER_CHAR = ')';
        public static final char VALUE_ESCAPE_DELIMITER_CHAR = '\\';

        public static final char STRING_DELIMITER_CHAR = '\'';
        public static final char STRING_ESCAPE_CHAR = '\\';

        public static final String STRING_DELIMITER = Character.toString(STRING_DELIMITER_CHAR);
        public static final String STRING_ESCAPE = Character.toString(STRING_ESCAPE_CHAR);
        public static final String STRING_ESCAPED_DELIMITER = STRING_ESCAPE + STRING_DELIMITER;
        public static final String STRING_ESCAPED_ESCAPE = STRING_ESCAPE + STRING_ESCAPE;

        public static final String NULL_SYMBOL_VALUE = "null";
        public static final String TRUE_SYMBOL_VALUE = "true";
        public static final String FALSE_SYMBOL_VALUE = "false";

        /**
         * Keywords for joining comparisons; both have the same precedence, see
         * parseBooleanExpression.
         */
        public static final Map<String, LogicalOperator> LOGICAL_OPERATOR_MAP = Maps.ofEntries(
                Maps.entry("and", LogicalOperator.AND),
                Maps.entry("or", LogicalOperator.OR)
        );

        /**
         * Looked up with the whole run of special characters after a field path. The trailing *
         * therefore picks the ignore-case variant, and longer symbols such as =~* are never split
         * into = and leftovers.
         */
        public static final Map<String, ComparisonOperator> COMPARISON_OPERATOR_MAP = Maps.ofEntries(
                Maps.entry("=", ComparisonOperator.EQUALS),
                Maps.entry("=*", ComparisonOperator.EQUALS_IGNORE_CASE),
                Maps.entry("!=", ComparisonOperator.NOT_EQUALS),
                Maps.entry("!=*", ComparisonOperator.NOT_EQUALS_IGNORE_CASE),
                Maps.entry("<", ComparisonOperator.LESS_THAN),
                Maps.entry("<=", ComparisonOperator.LESS_OR_EQUAL),
                Maps.entry(">", ComparisonOperator.GREATER_THAN),
                Maps.entry(">=", ComparisonOperator.GREATER_OR_EQUAL),
                Maps.entry("=~", ComparisonOperator.STARTS_WITH),
                Maps.entry("=~*", ComparisonOperator.STARTS_WITH_IGNORE_CASE),
                Maps.entry("~=", ComparisonOperator.ENDS_WITH),
                Maps.entry("~=*", ComparisonOperator.ENDS_WITH_IGNORE_CASE),
                Maps.entry("~", ComparisonOperator.CONTAINS),
                Maps.entry("~*", ComparisonOperator.CONTAINS_IGNORE_CASE)
        );

        /**
         * Type words that may prefix a bracketed literal, e.g. uuid(...), whose text is then
         * converted to the mapped class.
         */
        public static final Map<String, Class<?>> VALUE_TYPE_MAP = Maps.ofEntries(
                Maps.entry("uuid", UUID.class),
                Maps.entry("date", LocalDate.class),
                Maps.entry("time", LocalTime.class),
                Maps.entry("datetime", LocalDateTime.class)
        );


        /**
         * Backslashes are doubled before quotes are escaped; in the other order, the backslash
         * added in front of each quote would itself be doubled. Example: a'b becomes a\'b and a\b
         * becomes a\\b. No surrounding quotes are added.
         */
        public static final String escapeString(@NonNull String s) {
            return s.replace(STRING_ESCAPE, STRING_ESCAPED_ESCAPE)
                    .replace(STRING_DELIMITER, STRING_ESCAPED_DELIMITER);
        }


        private ConversionService conversionService;


        /**
         * Fetched from Component on first use only, so inputs without typed literals never touch
         * the component lookup.
         */
        private ConversionService getConversionService() {
            if (conversionService == null) {
                conversionService = Component.get(ConversionService.class);
            }

            return conversionService;
        }


        @Override
        protected boolean isSymbolic(int c) {
            return isSymbolLetter(c)
                    || isSpecial(c);
        }


        /**
         * Accepts only if one expression covers the whole input up to trailing spaces, so "a = 1
         * )" fails at the stray bracket even though "a = 1" parsed.
         */
        @Override
        public boolean parse(@NonNull String s) {
            setInput(s);
            if (!parseBooleanExpression()) {
                return false;
            }

            skipSpaces();
            return isEndOfStream(getCharacter());
        }

        /**
         * Chains atomic expressions left to right with no precedence between and and or. For
         * example, a = 1 or b = 2 and c = 3 becomes ((a = 1 or b = 2) and c = 3); brackets are
         * needed to group otherwise.
         */
        protected boolean parseBooleanExpression() {
            skipSpaces();
            if (!parseAtomicBooleanExpression()) {
                return false;
            }

            while (true) {
                BooleanExpression firstExpression = getValue();
                // Clearing the slot lets a failed operator attempt be told apart. A value left
                // behind means a token was read that is not a logical operator, reported as an
                // error. An empty slot means the expression simply ends, and the first operand is
                // restored as the result.
                setValue(null);
                skipSpaces();
                if (!parseOperator(LOGICAL_OPERATOR_MAP, false)) {
                    skipSpaces();
                    if (getValue() != null) {
                        setExpected("a logical operator");
                        return false;
                    }

                    setValue(firstExpression);
                    return true;
                }

                LogicalOperator operator = getValue();
                skipSpaces();

                if (!parseAtomicBooleanExpression()) {
                    return false;
                }

                BooleanExpression secondExpression = getValue();
                // The new node becomes the left operand of the next round, which gives the
                // left-nested shape.
                setValue(new LogicalExpression(
                        firstExpression,
                        operator,
                        secondExpression
                ));
            }
        }

        protected boolean parseAtomicBooleanExpression() {
            // An opening bracket starts a group; anything else must be a comparison.
            return getCharacter() == PRIORITARY_EXPRESSION_START_DELIMITER_CHAR ? parsePrioritaryExpression() : parseComparisonExpression();
        }

        protected boolean parsePrioritaryExpression() {
            if (getCharacter() != PRIORITARY_EXPRESSION_START_DELIMITER_CHAR) {
                return false;
            }

            // Consumes the bracket before recursing, so the inner expression starts on its
            // content; nested groups recurse again.
            nextCharacter();

            if (!parseBooleanExpression()) {
                return false;
            }

            skipSpaces();

            // A missing closing bracket records "an ending ')'" as the expected token for the
            // error message.
            return expecting(() -> parseCharacter(PRIORITARY_EXPRESSION_END_DELIMITER_CHAR), "an ending '" + PRIORITARY_EXPRESSION_END_DELIMITER_CHAR + "'");
        }

        protected boolean parseComparisonExpression() {
            if (!expecting(this::parseFieldPath, "a field path")) {
                return false;
            }

            // The parsed path is kept as its formatted text, not as the path object.
            String fieldPath = ((BeanFieldPath) getValue()).format();
            skipSpaces();
            if (!expecting(() -> parseOperator(COMPARISON_OPERATOR_MAP, true), "a comparison operator")) {
                return false;
            }

            ComparisonOperator operator = getValue();
            skipSpaces();
            if (!expecting(this::parseValue, "a value")) {
                return false;
            }

            // The value may be null here when the literal was null.
            setValue(new ComparisonExpression(
                    fieldPath,
                    operator,
                    getValue()
            ));

            return true;
        }

        protected boolean parseOperator(Map<String, ?> operatorMap, boolean specialOnly) {
            // With specialOnly, the operator is the maximal run of special characters and must
            // match a key exactly; otherwise one of the keywords is read. On success, the matched
            // text in the slot is replaced by its enum constant.
            if (specialOnly ? !parseMany(this::isSpecial, false) || !operatorMap.containsKey(getValue()) : !parseKeyword(operatorMap.keySet())) {
                return false;
            }

            setValue(operatorMap.get(getValue()));

            return true;
        }

        /**
         * A value must start with a minus sign, a digit, a letter or a quote; anything else fails.
         */
        protected boolean parseValue() {
            // Each branch returns its own result, so a literal that fails is not retried as
            // another kind.
            if (getCharacter() == '-' || isDigit(getCharacter())) {
                return parseNumber();
            }

            if (isLetter(getCharacter())) {
                return parseSpecialValue();
            }

            if (getCharacter() == STRING_DELIMITER_CHAR) {
                return parseString();
            }

            return false;
        }

        protected boolean parseSpecialValue() {
            if (!parseWord()) {
                return false;
            }

            String value = getValue();

            // The word null stores an actual null in the slot, so the comparison gets a null
            // value.
            if (NULL_SYMBOL_VALUE.equals(value)) {
                setValue(null);
                return true;
            }

            if (TRUE_SYMBOL_VALUE.equals(value)) {
                setValue(true);
                return true;
            }

            if (FALSE_SYMBOL_VALUE.equals(value)) {
                setValue(false);
                return true;
            }

            // Any other word must be a type word followed by a bracketed literal, e.g. uuid(...).
            // An unknown word or a missing bracket fails, and a backslash is passed as the escape
            // character inside the brackets.
            Class<?> valueType = VALUE_TYPE_MAP.get(value);
            if (valueType == null
                    || !parseDelimitedBy(VALUE_START_DELIMITER_CHAR, VALUE_END_DELIMITER_CHAR, VALUE_ESCAPE_DELIMITER_CHAR)
            ) {
                return false;
            }

            String s = getValue();
            // The bracketed text is converted to the mapped class by the conversion service.
            setValue(getConversionService().convert(s, valueType));

            return true;
        }

        @Override
        protected boolean parseString() {
            // Reads a single-quoted string. After a backslash, n, t, r, a backslash or a quote map
            // to their characters, so 'it\'s' reads as it's.
            return parseDelimitedBy(
                    STRING_DELIMITER_CHAR,
                    STRING_DELIMITER_CHAR,
                    STRING_ESCAPE_CHAR,
                    c -> {
                        char resultChar;
                        switch (c) {
                            case 'n':
                                resultChar = '\n';
                                break;
                            case 't':
                                resultChar = '\t';
                                break;
                            case 'r':
                                resultChar = '\r';
                                break;
                            case '\\':
                                resultChar = '\\';
                                break;
                            case '\'':
                                resultChar = '\'';
                                break;
                            default:
                                // An unknown escape throws at once rather than returning false, so
                                // the whole parse stops instead of failing softly.
                                throw new ParserException(this, "Invalid escape sequence.");
                        }

                        // Consumes the escaped character itself once it is mapped.
                        nextCharacter();
                        return resultChar;
                    }
            );
        }

    }

}
