/*
 * Builds, parses and evaluates dotted bean property paths such as a.b[0].c. The nested Parser
 * turns text into a list of BeanField and BeanIndexedField segments, and getValue and setValue
 * walk those segments from a root object. The static helpers build path strings, match string
 * prefixes only at segment boundaries and derive identifiers, without parsing.
 */
package fr.valnoren.boot.reflection;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.text.Formattable;
import fr.valnoren.boot.text.ParserException;
import fr.valnoren.boot.util.Arrays;
import fr.valnoren.boot.util.Lists;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NonNull;

@Data
public final class BeanFieldPath implements Formattable {

	public static final String THIS = "this";
	public static final char SEPARATOR_CHAR = '.';
	public static final char INDEXABLE_START_DELIMITER_CHAR = '[';
	public static final char INDEXABLE_END_DELIMITER_CHAR = ']';
	public static final char STRING_DELIMITER_CHAR = '\'';
	public static final char STRING_ESCAPE_CHAR = '\'';
	public static final String SEPARATOR = Character.toString(SEPARATOR_CHAR);
	public static final String QUOTED_SEPARATOR = Pattern.quote(SEPARATOR);

	private static final String STRING_DELIMITER = Character.toString(STRING_DELIMITER_CHAR);
	/**
	 * An escaped delimiter is the quote doubled, so escapeString turns it's into it''s.
	 */
	private static final String STRING_ESCAPE = Character.toString(STRING_ESCAPE_CHAR) + STRING_ESCAPE_CHAR;

	public static String escapeString(@NonNull String s) {
		return s.replace(STRING_DELIMITER, STRING_ESCAPE);
	}

	public static String create(@NonNull String... fieldIds) {
		return create(Lists.of(fieldIds));
	}

	public static String create(@NonNull Iterable<String> fieldIds) {
		return String.join(SEPARATOR, fieldIds);
	}

	public static String createIndexed(@NonNull String fieldId, @NonNull Object index, boolean quoteString) {
		// For example, field "map" with index a'b and quoting gives map['a''b'], while index 3
		// gives list-style map[3].
		String indexString = index instanceof String ? (quoteString ? Strings.concat(STRING_DELIMITER, escapeString((String) index), STRING_DELIMITER) : (String) index) : index.toString();
		return fieldId + INDEXABLE_START_DELIMITER_CHAR + indexString + INDEXABLE_END_DELIMITER_CHAR;
	}

	public static class Parser extends fr.valnoren.boot.text.Parser {

		public boolean parse(String s) {
			setInput(s);
			return parseFieldPath();
		}

		protected boolean parseFieldPath() {
			if (!parseSeparatedBy(() -> {
				if (!parseFieldId()) {
					return false;
				}
				// After a segment id parses, the parser value holds that id; an optional [index]
				// then replaces it with an indexed field.
				String fieldId = super.getValue();
				if (!parseFieldIndex()) {
					super.setValue(new BeanField(fieldId));
					return true;
				}
				super.setValue(new BeanIndexedField(fieldId, super.getValue()));
				return true;
			}, SEPARATOR_CHAR, false)) {
				return false;
			}
			// The segments collected by parseSeparatedBy become the fields list of the path.
			super.setValue(new BeanFieldPath(super.getValue()));
			return true;
		}

		protected boolean parseFieldIndex() {
			return parseCharacter(INDEXABLE_START_DELIMITER_CHAR) && parseIndex() && parseCharacter(INDEXABLE_END_DELIMITER_CHAR);
		}

		protected boolean parseFieldId() {
			return parseMany(Character::isJavaIdentifierPart, false);
		}

		protected boolean parseIndex() {
			// Alternatives are tried in this order, and the first that matches becomes the index
			// value.
			return parseUnsignedInteger() || parseString() || parseSymbol();
		}

		protected boolean parseString() {
			return parseDelimitedBy(STRING_DELIMITER_CHAR, STRING_DELIMITER_CHAR, STRING_ESCAPE_CHAR);
		}
	}

	@NonNull
	private final List<BeanField> fields;

	public static BeanFieldPath parse(String s) {
		Parser parser = new Parser();
		if (!parser.parse(s)) {
			// Failure reports the parser's state through ParserException rather than returning
			// null.
			throw new ParserException(parser, "Invalid field path.");
		}
		return parser.getValue();
	}

	public static <T> Optional<Pair<T, String[]>> findClosestPath(String self, List<Pair<String, T>> fieldPaths) {
		// Picks the longest candidate path that is a segment prefix of self and returns its value
		// with the remaining segments. For self a.b.c and candidates a and a.b, it returns a.b's
		// value with ["c"]; an exact match gives an empty array, and no match gives an empty
		// Optional.
		return fieldPaths.stream().filter(p -> startsWith(self, p.getFirstValue())).max((p1, p2) -> Integer.compare(p1.getFirstValue().length(), p2.getFirstValue().length())).map(p -> {
			return new Pair<>(p.getSecondValue(), self.length() != p.getFirstValue().length() ? self.substring(p.getFirstValue().length() + 1).split(QUOTED_SEPARATOR) : Arrays.EMPTY_STRING);
		});
	}

	public static boolean startsWith(@NonNull String self, @NonNull String fieldPath) {
		int fieldPathLength = fieldPath.length();
		// The boundary check stops a.b from matching a.bc, since the character after the prefix
		// must be a dot or the end.
		return self.startsWith(fieldPath) && (self.length() == fieldPathLength || self.charAt(fieldPathLength) == SEPARATOR_CHAR);
	}

	public static String toId(@NonNull String fieldPath) {
		// Each bracket becomes two underscores, so map[0] becomes map__0__.
		return fieldPath.replaceAll("[\\" + INDEXABLE_START_DELIMITER_CHAR + "\\" + INDEXABLE_END_DELIMITER_CHAR + "]", "__");
	}

	public Object getValue(Object obj) {
		return getValue(obj, fields.size());
	}

	public Object getValue(Object obj, int fieldCount) {
		for (int i = 0; i < fieldCount; i++) {
			// A null anywhere along the walk ends it with null instead of failing on the next
			// segment.
			if (obj == null) {
				return null;
			}
			obj = fields.get(i).getValue(obj);
		}
		return obj;
	}

	public boolean setValue(Object obj, Object value) {
		int lastFieldIndex = fields.size() - 1;
		// Walks to the parent of the last segment; the path must hold at least one field.
		obj = getValue(obj, lastFieldIndex);
		if (obj == null) {
			// A null parent reports false, so a write with a missing intermediate object is
			// skipped.
			return false;
		}
		fields.get(lastFieldIndex).setValue(obj, value);
		return true;
	}

	@Override
	public String format() {
		return fields.stream().map(Formattable::format).collect(Collectors.joining(SEPARATOR));
	}
}
