package fr.valnoren.boot.data.filtering;

import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.reflection.Reflection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

/**
 * Utility class that sorts a collection of items against a {@link SortOrder}.
 */
public final class ListSorter {
	// ==================================================================
	/**
	 * Sorts a list of items against a {@link SortOrder}.
	 * 
	 * @param <T> Type of the items to sort
	 * @param items The list of items to sort
	 * @param inPlace If true, sorts the input list in place, returns a new list otherwise
	 * 
	 * @return The sorted list of items
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> sortItems(@NonNull final List<T> items, final SortOrder<T> order, final boolean inPlace) {
		// When inPlace is false the caller's list stays untouched. When it is true the list must
		// be modifiable.
		final List<T> sortedItems = inPlace ? items : new ArrayList<>(items);
		sortedItems.sort((Comparator<? super T>) toComparator(order));
		return sortedItems;
	}
	// ==================================================================
	public static Comparator<?> toComparator(@NonNull final SortOrder<?> order) {
		final String fieldId = order.getFieldId();
		final boolean ascending = order.isAscending();
		// Field values are read by reflection on every comparison, not once per item.
		return (o1, o2) -> {
			@SuppressWarnings("unchecked")
			final Comparable value1 = (Comparable) Reflection.getBeanFieldPathValue(o1, fieldId);
			final Object value2 = Reflection.getBeanFieldPathValue(o2, fieldId);
			if (value1 == null) {
				return value2 == null ? 0 : -1;
			}
			// Null values are always placed first.
			if (value2 == null) {
				return 1;
			}
			// Strings compare ignoring case ("apple" before "Banana"). Other values use natural
			// order, and value2 must be comparable with value1 or compareTo throws.
			final int comparison = value1 instanceof String && value2 instanceof String
					? ((String) value1).compareToIgnoreCase((String) value2)
					: value1.compareTo(value2);
			// Mapping to -1/0/1 instead of negating avoids overflow when compareTo returns
			// Integer.MIN_VALUE. Because this runs after the null checks, nulls stay first in
			// descending order too.
			return ascending
					? comparison
					: comparison == 0 ? 0 : comparison > 0 ? -1 : 1;
		};
	}
	// ==================================================================
	private ListSorter() {
	}
	// ==================================================================
}
