package fr.valnoren.boot.data.sql;

import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.util.Streams;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Basic ResultSet features implementations.
 */
public class ResultSets {

	/** Converts a ResultSet result line into a Queryable.
	 * @param self the ResultSet.
	 * @param columnNames the names of the columns returned in the ResultSet, in order.
	 * @return the associated Queryable.
	 */
	public static fr.valnoren.boot.data.DataQueryable<Object> toQueryable(
			final ResultSet self,
			final List<String> columnNames) {
		return new Queryable(self, columnNames);
	}

	/** ResultSet adaptation to Streams.
	 *
	 * The ResultSet will be closed when the derived stream is.
	 * @param self the derived ResultSet.
	 * @param mapper the ResultSet line to T mapping function.
	 * @param <T> the derived stream object type.
	 * @return the ResultSet derived Stream.
	 */
	public static <T> Stream<T> toStream(
		final ResultSet self, final Function<ResultSet, T> mapper) {
		return Streams
			.of(new Iterator<>(self, mapper))
			.onClose(
				() -> {
					try {
						// Closing the stream is the only place the ResultSet gets closed here.
						self.close();
					} catch (SQLException ex) {
						// A close hook cannot throw a checked exception, so the SQLException is
						// wrapped.
						throw new Rethrowable(ex);
					}
				});
	}

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ResultSets() {
		super();
	}

	/** ResultSet Iterator adaptation.
	 * @param <T> the T object type.
	 */
	public static class Iterator<T> implements java.util.Iterator<T> {

		private final ResultSet delegate;

		private final Function<ResultSet, T> mapper;

		private boolean next;

		@Override
		public boolean hasNext() {
			try {
				// The cursor moves forward one row only once next() has returned the current one,
				// and the outcome is saved for next().
				next = next || delegate.next();
				return this.next;
			} catch (SQLException ex) {
				throw new Rethrowable(ex);
			}
		}

		@Override
		public T next() {
			if (hasNext()) {
				next = false;
				// The mapper receives the live ResultSet, already positioned on the current row.
				return this.mapper.apply(this.delegate);
			}
			throw new NoSuchElementException();
		}

		/**
		 * Constructor.
		 * @param delegate the underlying ResultSet.
		 * @param mapper the ResultSet row-> T mapping function.
		 */
		public Iterator(
			final ResultSet delegate,
			final Function<ResultSet, T> mapper) {
			super();
			this.delegate = delegate;
			this.mapper = mapper;
		}
	}

	/** Direct Queryable projection of a ResultSet.
	 */
	public static class Queryable implements fr.valnoren.boot.data.DataQueryable<Object> {

		private final ResultSet delegate;

		private final Map<String, Integer> columnNameMap;

		@Override
		public Set<String> keySet() {
			return this.columnNameMap.keySet();
		}

		@Override
		public Object get(final String key) {
			try {
				// A key missing from the column list yields a null index, which fails when unboxed
				// to int.
				return this.delegate.getObject(this.columnNameMap.get(key));
			} catch (SQLException ex) {
				throw new IllegalStateException(ex);
			}
		}

		/**
		 * Constructor.
		 * @param delegate the ResultSet basis.
		 * @param columnNames the ordered column names matching the ResultSet.
		 */
		public Queryable(
			@NonNull final ResultSet delegate,
			@NonNull final List<String> columnNames) {
			this(delegate, new HashMap<>(columnNames.size()));
			for (int i = 0; i < columnNames.size(); i++) {
				// JDBC numbers columns from 1, so ["id", "name"] maps id to 1 and name to 2. If a
				// name repeats, its last position wins.
				this.columnNameMap.put(columnNames.get(i), i + 1);
			}
		}

		private Queryable(
			final ResultSet delegate,
			final Map<String, Integer> columnNameMap) {
			super();
			this.delegate = delegate;
			this.columnNameMap = columnNameMap;
		}
	}

}
