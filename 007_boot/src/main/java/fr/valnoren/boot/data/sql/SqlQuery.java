package fr.valnoren.boot.data.sql;

import fr.valnoren.boot.Strings;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

/**
 * SQL query container.
 */
@Value
public class SqlQuery {

	/**
	 * Escapes a SQL quotes enclosed string.
	 * @param s the string to be escaped.
	 * @return the escaped string.
	 */
	public static String escapeString(@NonNull final String s) {
		// Each single quote is doubled, so it's becomes it''s. The caller still has to add the
		// enclosing quotes.
		return s.replaceAll("'", "''");
	}

	/** Transforms a simple plain Java object into a SQL escaped string, ready to be inserted into the resulting query.
	 * @param value is the Java object to be transformed. May be null.
	 * @return The Java object into a SQL-ready string representation.
	 */
	public static String toString(final Object value) {
		return toString(value, SqlQuery::escapeString);
	}

	/** Transforms a simple plain Java object into a SQL escaped string, ready to be inserted into the resulting query.
	 * @param value is the Java object to be transformed. May be null.
	 * @param  escapeString is the string escaping method.
	 * @return The Java object into a SQL-ready string representation.
	 */
	public static String toString(final Object value, @NonNull final Function<String, String> escapeString) {
		// A null value becomes the unquoted SQL NULL keyword.
		if (value == null) {
			return "NULL";
		} else if ((value instanceof String) || (value instanceof Enum)) {
			// Enums are written through toString and quoted the same way as strings.
			return Strings.concat("'", escapeString.apply(value.toString()), "'");
		} else if (value instanceof Boolean) {
			return ((boolean) value) ? "TRUE" : "FALSE";
		} else if (value instanceof Number) {
			// Numbers are inserted unquoted, using their Java toString text.
			return value.toString();
		} else if (value instanceof java.sql.Date) {
		    return toString(value.toString());
		} else if (value instanceof LocalDate) {
		    // Date.valueOf produces text in yyyy-mm-dd form, and the recursive call then quotes it
		    // like any string.
		    return toString(Date.valueOf((LocalDate)value).toString());
		} else if (value instanceof LocalDateTime) {
		    // Timestamp.valueOf keeps the local date-time fields, giving yyyy-mm-dd hh:mm:ss.f text
		    // with no zone adjustment.
		    return toString(Timestamp.valueOf((LocalDateTime)value).toString());
		} else {
			// Any type not listed above is rejected.
			throw new IllegalStateException("Illegal value \"" + value + "\" for SQL translation.");
		}
	}

	/**
	 * Constructor.
	 * @param command is the SQL command. Any arguments to be inserted must be marked by ?.
	 * @param arguments are the respective arguments to be inserted in this query, correctly escaped if possible (e.g. if toString() is overriden to provide a defensive escaping behavior).
	 */
	public SqlQuery(@NonNull final String command, final Object... arguments) {
		super();
		this.command = command;
		this.arguments = arguments;
	}

	/** the SQL command.
	 */
	private final String command;

	/** The query arguments, ordered in their insertion order.
	 */
	private final Object[] arguments;
}
