package fr.valnoren.boot.text;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the hand-written parsers: a cursor over the characters of an input, read one at a time,
 * and a "current value" slot that each successful parse method fills with what it read.
 * Parse methods return false when the input does not match; compound parsers then read the value
 * left by the parts they called.
 */
public abstract class Parser {

    /**
     * Characters that make up operators, such as = != <= =~*.
     */
    public static final String SPECIAL_CHARACTERS = "!#$%&*/:<=>?@^|~";

    /**
     * Name of the input (a file name for instance), shown in error messages; null for a string.
     */
    @Getter
    private String source;

    private Reader reader;

    /**
     * The character under the cursor, -1 at the end of the input.
     */
    private int character;

    private long offset;

    private int lineNumber;

    private int columnNumber;

    private Object value;

    /**
     * What the parser expected when it failed, for instance "a field path"; the first failure
     * recorded wins, as it is the innermost one.
     */
    @Getter
    @Setter
    private String expected;

    /**
     * Set the text to parse; this resets the parser.
     */
    public void setInput(String s) {
        setInput(null, new StringReader(s));
    }

    /**
     * Set the input to parse and its name; this resets the parser.
     */
    public void setInput(String source, Reader reader) {
        this.source = source;
        this.reader = reader;
        value = null;
        expected = null;
        offset = 0;
        lineNumber = 1;
        columnNumber = 1;
        character = read();
    }

    private int read() {
        try {
            return reader.read();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * The position of the character under the cursor.
     */
    public TextPosition getPosition() {
        return new TextPosition(offset, lineNumber, columnNumber);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Run a parse and, when it fails, record what was expected (unless a deeper parse already did).
     */
    public boolean expecting(BooleanSupplier parse, String what) {
        if (parse.getAsBoolean())
            return true;
        if (expected == null)
            expected = what;
        return false;
    }

    public int getCharacter() {
        return character;
    }

    /**
     * Move the cursor to the next character; nothing happens at the end of the input.
     */
    public void nextCharacter() {
        if (isEndOfStream(character))
            return;
        offset++;
        if (character == '\n') {
            lineNumber++;
            columnNumber = 1;
        } else
            columnNumber++;
        character = read();
    }

    public void skipSpaces() {
        while (Character.isWhitespace(character))
            nextCharacter();
    }

    public boolean isEndOfStream(int c) {
        return c == -1;
    }

    public boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    public boolean isLetter(int c) {
        return c != -1 && Character.isLetter(c);
    }

    /**
     * Letters, digits and '_', which make up symbols such as null or true.
     */
    public boolean isSymbolLetter(int c) {
        return c != -1 && (Character.isLetterOrDigit(c) || c == '_');
    }

    public boolean isSpecial(int c) {
        return c != -1 && SPECIAL_CHARACTERS.indexOf(c) >= 0;
    }

    /**
     * The characters read by parseSymbol and parseKeyword after the first one.
     */
    protected boolean isSymbolic(int c) {
        return isSymbolLetter(c);
    }

    /**
     * Read the given character; the value is left unchanged.
     */
    public boolean parseCharacter(char c) {
        if (character != c)
            return false;
        nextCharacter();
        return true;
    }

    /**
     * Read the longest run of characters matching the predicate; the value is the text read.
     */
    public boolean parseMany(IntPredicate predicate, boolean allowEmpty) {
        StringBuilder builder = new StringBuilder();
        while (!isEndOfStream(character) && predicate.test(character)) {
            builder.append((char) character);
            nextCharacter();
        }
        if (builder.length() == 0 && !allowEmpty)
            return false;
        setValue(builder.toString());
        return true;
    }

    /**
     * Read items separated by a character; the value is the list of the item values.
     */
    public boolean parseSeparatedBy(BooleanSupplier item, char separator, boolean allowEmpty) {
        List<Object> items = new ArrayList<>();
        if (!item.getAsBoolean()) {
            if (!allowEmpty)
                return false;
            setValue(items);
            return true;
        }
        items.add(value);
        while (parseCharacter(separator)) {
            if (!item.getAsBoolean())
                return false;
            items.add(value);
        }
        setValue(items);
        return true;
    }

    /**
     * Read a text between two delimiters; the escape character makes the next one literal.
     */
    public boolean parseDelimitedBy(char start, char end, char escape) {
        return parseDelimitedBy(start, end, escape, null);
    }

    /**
     * Read a text between two delimiters. An escaped delimiter or escape character is taken as is;
     * for any other escaped character the handler, called with the cursor on that character,
     * returns the character to append and moves the cursor past the sequence.
     */
    public boolean parseDelimitedBy(char start, char end, char escape, IntUnaryOperator escapeHandler) {
        if (!parseCharacter(start))
            return false;
        StringBuilder builder = new StringBuilder();
        while (true) {
            if (parseCharacter(end)) {
                // A doubled end delimiter stands for itself when the delimiter is its own escape
                if (end != escape || !parseCharacter(end))
                    break;
                builder.append(end);
                continue;
            }
            if (isEndOfStream(character))
                return false;
            if (parseCharacter(escape)) {
                if (isEndOfStream(character))
                    return false;
                if (character == end || character == escape || escapeHandler == null) {
                    builder.append((char) character);
                    nextCharacter();
                } else
                    builder.append((char) escapeHandler.applyAsInt(character));
                continue;
            }
            builder.append((char) character);
            nextCharacter();
        }
        setValue(builder.toString());
        return true;
    }

    /**
     * Read a symbol and check it is one of the keywords. When a symbol was read but is no keyword,
     * it is left as the value, so that callers can tell it from the end of the input.
     */
    public boolean parseKeyword(Set<String> keywords) {
        if (!isSymbolic(character))
            return false;
        parseMany(this::isSymbolic, false);
        return keywords.contains(value);
    }

    /**
     * Read a word made of letters.
     */
    public boolean parseWord() {
        return parseMany(this::isLetter, false);
    }

    /**
     * Read a symbol: a symbol letter followed by symbolic characters.
     */
    public boolean parseSymbol() {
        if (!isSymbolLetter(character))
            return false;
        return parseMany(this::isSymbolic, false);
    }

    /**
     * Read a number with an optional minus sign, fraction and exponent. The value is an Integer or
     * a Long (a BigInteger beyond) for a whole number, a Double otherwise.
     */
    public boolean parseNumber() {
        StringBuilder builder = new StringBuilder();
        if (parseCharacter('-'))
            builder.append('-');
        if (!parseMany(this::isDigit, false))
            return false;
        builder.append((String) getValue());
        boolean decimal = false;
        if (character == '.') {
            nextCharacter();
            if (!parseMany(this::isDigit, false))
                return false;
            builder.append('.').append((String) getValue());
            decimal = true;
        }
        if (character == 'e' || character == 'E') {
            builder.append('e');
            nextCharacter();
            if (character == '-' || character == '+') {
                builder.append((char) character);
                nextCharacter();
            }
            if (!parseMany(this::isDigit, false))
                return false;
            builder.append((String) getValue());
            decimal = true;
        }
        String s = builder.toString();
        if (decimal)
            setValue(Double.valueOf(s));
        else {
            BigInteger number = new BigInteger(s);
            setValue(number.bitLength() < 32 ? (Object) number.intValue()
                    : number.bitLength() < 64 ? (Object) number.longValue() : number);
        }
        return true;
    }

    /**
     * Read digits; the value is an Integer (a Long when too big for it).
     */
    public boolean parseUnsignedInteger() {
        if (!parseMany(this::isDigit, false))
            return false;
        String s = getValue();
        long number;
        try {
            number = Long.parseLong(s);
        } catch (NumberFormatException exception) {
            return false;
        }
        setValue(number <= Integer.MAX_VALUE ? (Object) (int) number : (Object) number);
        return true;
    }
}
