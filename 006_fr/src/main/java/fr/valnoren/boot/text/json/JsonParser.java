/*
 * Turns JSON text into Java values, with objects as insertion-ordered maps from string keys, true
 * and false as Boolean, and null as null. Each parse method returns whether it matched and passes
 * its result through the base parser's single value slot (setValue/getValue). A caller must
 * therefore read that value straight after a sub-parse, before the next one overwrites it.
 * parseAny picks a branch from the next non-space character, and parseObject and parseArray
 * recurse through it for nested values.
 */
package fr.valnoren.boot.text.json;

import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.text.Parser;
import fr.valnoren.boot.text.ParserException;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> Class for the JSON parser. </p>
 *
 */
public class JsonParser extends Parser
{
    public static final char OBJECT_START_DELIMITER_CHAR = '{';

    public static final char OBJECT_END_DELIMITER_CHAR = '}';

    public static final char ARRAY_START_DELIMITER_CHAR = '[';

    public static final char ARRAY_END_DELIMITER_CHAR = ']';

    public static final char LIST_SEPARATOR_CHAR = ',';

    public static final char KEY_VALUE_SEPARATOR_CHAR = ':';

    public static final char STRING_DELIMITER_CHAR = '"';

    public static final char STRING_ESCAPE_CHAR = '\\';

    public static final String UNDEFINED_SYMBOL_VALUE = "undefined";

    public static final String NULL_SYMBOL_VALUE = "null";

    public static final String TRUE_SYMBOL_VALUE = "true";

    public static final String FALSE_SYMBOL_VALUE = "false";

    public Object parse(final String s)
    {
        setInput(s);
        return parse();
    }

    public Object parse(final String source, final Reader reader)
    {
        setInput(source, reader);
        return parse();
    }

    protected Object parse()
    {
        // A ParserException is built from getExpected when no value matches; this method does not
        // look at any text after the first value.
        if(!parseAny())
            throw new ParserException(this, "Invalid input, " + getExpected() + " was expected.");
        return getValue();
    }

    protected boolean parseAny()
    {
        skipSpaces();
        final int c = getCharacter();
        // The branch is chosen from one lookahead character, so "-3" and "7" both go to
        // parseNumber and a letter goes to the symbol branch.
        if(c == OBJECT_START_DELIMITER_CHAR)
            return expecting(this::parseObject, "an object");
        if(c == ARRAY_START_DELIMITER_CHAR)
            return expecting(this::parseArray, "an array");
        if(c == STRING_DELIMITER_CHAR)
            return expecting(this::parseString, "a string");
        if((c == '-') || isDigit(c))
            return expecting(this::parseNumber, "a number");
        // A symbol starting with 'n' is tried only as null and any other symbol only as a boolean,
        // so "nope" fails in parseNull and "yes" fails in parseBoolean.
        if(isSymbolLetter(c))
            return ((c == NULL_SYMBOL_VALUE.charAt(0)) ? parseNull() : parseBoolean());
        return false;
    }

    protected boolean parseObject()
    {
        if(!parseCharacter(OBJECT_START_DELIMITER_CHAR))
            return false;
        if(!parseSeparatedBy(() -> {
            final boolean result = expecting(this::parsePair, "a pair");
            // Spaces after each pair are skipped so that spaces before the next ',' or the closing
            // '}' are accepted.
            skipSpaces();
            return result;
        }, LIST_SEPARATOR_CHAR, true))
            return false;
        if(!parseCharacter(OBJECT_END_DELIMITER_CHAR))
            return false;
        // The pair list read below becomes a LinkedHashMap that keeps input key order; a duplicate
        // key keeps its first position but takes the last value, so {"a":1,"a":2} gives {a=2}.
        final Map<String, Object> map = new LinkedHashMap<>();
        for(final Pair<String, Object> pair : (List<Pair<String, Object>>) getValue())
            map.put(pair.getFirstValue(), pair.getSecondValue());
        setValue(map);
        return true;
    }

    private boolean parsePair()
    {
        skipSpaces();
        if(!parseString())
            return false;
        // The key has to be taken here because parseAny below replaces the shared value with the
        // pair's value.
        final String key = getValue();
        skipSpaces();
        if(!parseCharacter(KEY_VALUE_SEPARATOR_CHAR))
            return false;
        if(!parseAny())
            return false;
        final Object value = getValue();
        // The value slot now holds a Pair, which is the element type that parseObject casts the
        // list to.
        setValue(new Pair<>(key, value));
        return true;
    }

    protected boolean parseArray()
    {
        if(!parseCharacter(ARRAY_START_DELIMITER_CHAR))
            return false;
        if(!parseSeparatedBy(() -> {
            final boolean result = parseAny();
            skipSpaces();
            return result;
        }, LIST_SEPARATOR_CHAR, true))
            return false;
        // Unlike parseObject, this method leaves the value from parseSeparatedBy as it is.
        return parseCharacter(ARRAY_END_DELIMITER_CHAR);
    }

    protected boolean parseString()
    {
        return parseDelimitedBy(STRING_DELIMITER_CHAR, STRING_DELIMITER_CHAR, STRING_ESCAPE_CHAR, (c) -> {
            if(c == 'u') {
                nextCharacter(); // skip 'u'.
                for(int i = 0; (i < 4) && (Character.digit(getCharacter(), 16) != -1); i++)
                    nextCharacter();
                return '?'; // Unicode escapes (four hex digits) are skipped and replaced by '?'.
            }
            final char result;
            switch(c) {
                case '\\':
                    result = '\\';
                    break;
                case 'n':
                    result = '\n';
                    break;
                case 'r':
                    result = '\r';
                    break;
                case 't':
                    result = '\t';
                    break;
                case '"':
                    result = '"';
                    break;
                case '/':
                    result = '/';
                    break;
                case 'b':
                    result = '\b';
                    break;
                case 'f':
                    result = '\f';
                    break;
                default:
                    throw new ParserException(this, "Invalid escape sequence.");
            }
            nextCharacter();
            return result;
        });
    }

    protected boolean parseNull()
    {
        if(!parseSymbol())
            return false;
        // The symbol must equal "null" exactly, so "nil" or "NULL" returns false.
        if(!getValue().equals(NULL_SYMBOL_VALUE))
            return false;
        setValue(null);
        return true;
    }

    protected boolean parseBoolean()
    {
        if(!parseSymbol())
            return false;
        if(getValue().equals(TRUE_SYMBOL_VALUE)) {
            setValue(Boolean.TRUE);
            return true;
        }
        if(getValue().equals(FALSE_SYMBOL_VALUE)) {
            setValue(Boolean.FALSE);
            return true;
        }
        return false;
    }
}
