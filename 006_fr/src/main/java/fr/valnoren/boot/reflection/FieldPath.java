package fr.valnoren.boot.reflection;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.text.ParserException;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Represents a path of chained Java object fields. This class also provides
 * simple operations to get and set a field value.
 */
@EqualsAndHashCode
public final class FieldPath {
    /**
     * The <em>this</em> keyword.
     */
    public static final String THIS = "this";

    /**
     * The separator character used between two consecutive field IDs.
     */
    public static final char SEPARATOR_CHAR = '.';

    /**
     * The character that marks the beginning of an indexable field.
     */
    public static final char INDEXABLE_START_SEPARATOR_CHAR = '[';

    /**
     * The character that marks the end of an indexable field.
     */
    public static final char INDEXABLE_END_SEPARATOR_CHAR = ']';

    /**
     * The character that marks the beginning and the end of an indexable string
     * field index.
     */
    public static final char STRING_DELIMITER_CHAR = '\'';

    /**
     * The character used to escape the {@link #STRING_DELIMITER_CHAR character}.
     */
    public static final char STRING_ESCAPE_CHAR = '\'';

    /**
     * The separator string used between two consecutive field IDs.
     */
    public static final String SEPARATOR = "" + SEPARATOR_CHAR;

    private static final String STRING_DELIMITER = "" + STRING_DELIMITER_CHAR;

    private static final String STRING_ESCAPE =
            "" + STRING_ESCAPE_CHAR + STRING_ESCAPE_CHAR;

    // ---------------------------------------------------------------------------------------------

    /**
     * Escapes a string. This replaces all {@link #STRING_DELIMITER_CHAR} characters
     * in the given string with the string {@link #STRING_ESCAPE}.
     *
     * @param s a string
     * @return the given string where all the {@link #STRING_DELIMITER_CHAR}
     * characters have been replaced by {@link #STRING_ESCAPE}
     */
    @SuppressWarnings("null")
    public static String escapeString(@NonNull String s) {
        return s.replaceAll(STRING_DELIMITER, STRING_ESCAPE);
    }

    /**
     * A convenience method to create a field path from one or several field IDs.
     *
     * @param fieldIds IDs that identify each object field
     * @return the string representation of the corresponding field path
     */
    @SuppressWarnings("null")
    public static String create(@NonNull String... fieldIds) {
        return create(Arrays.asList(fieldIds));
    }

    /**
     * A convenience method to create a field path from field IDs.
     *
     * @param fieldIds the IDs that identify each object field
     * @return the string representation of the corresponding field path
     */
    @SuppressWarnings("null")
    public static String create(@NonNull Iterable<String> fieldIds) {
        return String.join(SEPARATOR, fieldIds);
    }

    /**
     * Creates a field path from a field ID and an index.
     *
     * @param fieldId the ID of a field
     * @param index the index associated to the field
     * @param quoteString whether to enclose the index into a string index
     * (delimited by {@link #STRING_DELIMITER_CHAR}) if it is a string
     * @return the string representation of the corresponding field path
     */
    @SuppressWarnings("null")
    public static String createIndexed(@NonNull String fieldId,
            @NonNull Object index, boolean quoteString) {
        String indexString = index instanceof String
                ? (quoteString
                        ? Strings.concat(STRING_DELIMITER,
                                escapeString((String)index),
                                STRING_DELIMITER)
                        : (String)index)
                : index.toString();
        return fieldId + INDEXABLE_START_SEPARATOR_CHAR + indexString
                + INDEXABLE_END_SEPARATOR_CHAR;
    }

    /**
     * Parses a field path string.
     *
     * @param s the string that represents a field path
     * @return the corresponding field path
     * @throws ParserException if the string is not a valid field path
     * @see #toString()
     */
    public static FieldPath parse(String s) {
        Parser parser = new Parser();

        if (!parser.parse(s))
            throw new ParserException(parser, "Invalid field path.");

        return parser.getValue();
    }

    /**
     * Converts a field path to a field ID.
     *
     * @param fieldPath a field path
     * @return the corresponding field ID
     */
    @SuppressWarnings("null")
    public static String toId(@NonNull String fieldPath) {
        return fieldPath.replaceAll("[\\" + INDEXABLE_START_SEPARATOR_CHAR
                + "\\" + INDEXABLE_END_SEPARATOR_CHAR + "]", "__");
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Gets the value at the end of the field path for the given object.
     *
     * @param obj an object
     * @return the value at the end of the field path for the given object
     */
    public Object getValue(Object obj) {
        return getValue(obj, fields.size());
    }

    /**
     * Gets the value at some step of the field path for the given object.
     *
     * @param obj an object
     * @param fieldCount the number of consecutive fields to get the value
     * from
     * @return the value at <em>fieldCount</em> steps of the field path for the
     * given object
     */
    public Object getValue(Object obj, int fieldCount) {
        if (fieldCount == 0
                || (fields.size() == 1 && fields.get(0).getId().equals(THIS)))
            return obj;

        Object value = obj;

        for (int i = 0; i < fieldCount; ++i) {
            if (value == null)
                return null;

            value = fields.get(i).getValue(value);
        }

        return value;
    }

    /**
     * Sets the value at the end a field path for an object
     *
     * @param obj an object
     * @param value the value to set
     * @return whether the value has been set
     */
    public boolean setValue(Object obj, Object value) {
        int lastFieldIndex = fields.size() - 1;
        obj = getValue(obj, lastFieldIndex);

        if (obj == null)
            return false;

        fields.get(lastFieldIndex).setValue(obj, value);

        return true;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Returns a string representation of the field path. For example, a field
     * path whose elements are identified by {@code firstName}, {@code lastName}
     * and {@code age}, is represented by
     * {@code firstName.lastName.age}.
     *
     * @return a string representation of the field path
     */
    @Override
    public String toString() {
        return fields.stream()
                .map(Object::toString)
                .collect(Collectors.joining(SEPARATOR));
    }

    // ---------------------------------------------------------------------------------------------

    @NonNull
    @Getter
    private final List<Field> fields;

    /**
     * Constructs a field path. A field path is a sequence of field instances
     * separated by the {@link #SEPARATOR_CHAR separator character}.
     *
     * @param fields the fields that compose a field path
     */
    @SuppressWarnings("null")
    public FieldPath(@NonNull List<Field> fields) {
        this.fields = fields;
    }

    // ---------------------------------------------------------------------------------------------

    public static class Parser extends fr.valnoren.boot.text.Parser {
        public boolean parse(String s) {
            setInput(s);
            return parseFieldPath();
        }

        protected boolean parseFieldPath() {
            if (!parseSeparatedBy(() -> {
                if (!parseFieldId())
                    return false;

                String fieldId = getValue();

                if (!parseFieldIndex()) {
                    setValue(new Field(fieldId));
                    return true;
                }

                setValue(new IndexedField(fieldId, getValue()));
                return true;
            }, SEPARATOR_CHAR, false))
                return false;

            setValue(new FieldPath(getValue()));
            return true;
        }

        protected boolean parseFieldIndex() {
            return parseCharacter(INDEXABLE_START_SEPARATOR_CHAR)
                       && parseIndex()
                       && parseCharacter(INDEXABLE_END_SEPARATOR_CHAR);
        }

        protected boolean parseFieldId() {
            return parseMany(Character::isJavaIdentifierPart, false);
        }

        protected boolean parseIndex() {
            return parseUnsignedInteger() || parseString() || parseSymbol();
        }

        protected boolean parseString() {
            return parseDelimitedBy(STRING_DELIMITER_CHAR, STRING_DELIMITER_CHAR,
                    STRING_ESCAPE_CHAR);
        }
    }

    // =============================================================================================

    /**
     * Represents an object's field and provides a simple way to get and set its
     * value.
     */
    @EqualsAndHashCode
    @ToString(includeFieldNames = false)
    public static class Field implements Identifiable {
        /**
         * Gets the value associated to the field for the given object.
         *
         * @param obj an object
         * @return the corresponding value
         */
        @SuppressWarnings("null")
        public Object getValue(@NonNull Object obj) {
            try {
                Class<?> type = obj.getClass();
                Method method = null;

                try {
                    method = findMethod(type, DynamicReflector.getGetterName(id, false), 0,
                            null);
                }
                catch (NoSuchMethodException e) {
                    try {
                        method = findMethod(type, DynamicReflector.getGetterName(id, true), 0,
                                null);
                    }
                    catch (NoSuchMethodException e2) {
                        throw new NoSuchMethodException(
                                "No getter found for property \"" + id + "\".");
                    }
                }

                return method.invoke(obj);
            }
            catch (RuntimeException e) {
                throw e;
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Sets the value associated to the field for the given object.
         *
         * @param obj an object
         * @param value the value to set
         */
        @SuppressWarnings("null")
        public void setValue(@NonNull Object obj, Object value) {
            try {
                Class<?> type = obj.getClass();
                String setterName = DynamicReflector.getSetterName(id);
                Method method = findMethod(type, setterName, 1,
                        value != null ? value.getClass() : null);
                method.invoke(obj, value);
            }
            catch (RuntimeException e) {
                throw e;
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private Method findMethod(Class<?> type, String name, int parameterCount,
                Class<?> firstParameterType) throws NoSuchMethodException {
            if (parameterCount == 0)
                return type.getMethod(name);

            return DynamicReflector
                    .findMethods(type, false, false, name)
                    .filter(m -> m.getParameterCount() == parameterCount
                                         && DynamicReflector.isAssignableTypeFrom(
                                                 m.getParameterTypes()[0], firstParameterType))
                    .findFirst()
                    .orElseThrow(NoSuchMethodException::new);
        }

        /**
         * Returns a string representation of the field, which is its ID.
         *
         * @return a string representation of the field
         */
        @Override
        public String toString() {
            return id;
        }

        // -----------------------------------------------------------------------------------------

        @NonNull
        @Getter
        private final String id;

        /**
         * Constructs a field.
         *
         * @param id the ID of the field
         */
        @SuppressWarnings("null")
        public Field(@NonNull String id) {
            this.id = id;
        }
    }

    // =============================================================================================

    /**
     * Represents an indexable object's field. An indexable field uses an index that
     * can either be an integer or a string. A field index is enclosed by two
     * {@link #INDEXABLE_START_SEPARATOR_CHAR} and
     * {@link #INDEXABLE_END_SEPARATOR_CHAR characters}.
     */
    @EqualsAndHashCode(callSuper = true)
    @ToString
    public static final class IndexedField extends Field {
        /**
         * Constructs an indexed field.
         *
         * @param id the ID of this field
         * @param index the index associated to the field
         */
        @SuppressWarnings("null")
        public IndexedField(String id, @NonNull Object index) {
            super(id);
            this.index = index;
        }

        /**
         * Gets the value associated to the field for the given object.
         *
         * @param obj an object
         * @return the corresponding value
         */
        @Override
        public Object getValue(Object obj) {
            obj = super.getValue(obj);

            if (obj instanceof Map<?, ?>)
                return ((Map<?, ?>)obj).get(getIndex());

            if (obj instanceof List<?>)
                return ((List<?>)obj).get(((Number)getIndex()).intValue());

            throw new IllegalArgumentException(getInvalidFieldValueMessage(obj));
        }

        /**
         * Sets the value associated to the field for the given object.
         *
         * @param obj an object
         * @param value the value to set
         */
        @Override
        @SuppressWarnings("unchecked")
        public void setValue(Object obj, Object value) {
            obj = super.getValue(obj);

            if (obj instanceof Map<?, ?>) {
                ((Map<Object, Object>)obj).put(getIndex(), value);
                return;
            }

            if (obj instanceof List<?>) {
                ((List<Object>)obj).set(((Number)getIndex()).intValue(), value);
                return;
            }

            throw new IllegalArgumentException(getInvalidFieldValueMessage(obj));
        }

        @SuppressWarnings("null")
        private String getInvalidFieldValueMessage(Object obj) {
            return "Invalid field value \"" + obj + "\" for indexed field \""
                           + getId() + "\".";
        }

        /**
         * Returns a string representation of the field.
         *
         * @return a string representation of the field
         */
        @Override
        public String toString() {
            return getId() + INDEXABLE_START_SEPARATOR_CHAR
                           + (index instanceof String
                                      ? Strings.concat(STRING_DELIMITER,
                                              escapeString((String)index),
                                              STRING_DELIMITER)
                                      : index)
                           + INDEXABLE_END_SEPARATOR_CHAR;
        }

        // -----------------------------------------------------------------------------------------

        @Getter
        private final Object index;
    }
}
