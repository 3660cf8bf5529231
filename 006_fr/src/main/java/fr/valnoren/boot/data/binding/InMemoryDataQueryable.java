/*
 * Keeps string-keyed values in a map and answers DataQueryable lookups from it. The no-argument
 * constructor uses a LinkedHashMap, so keys iterate in insertion order, and the copying
 * constructor starts from that empty map and calls set once per key of the source. keySet exposes
 * the map's live key view, while toMap gives a read-only view.
 */
package fr.valnoren.boot.data.binding;

import fr.valnoren.boot.data.DataQueryable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Basic implementation of {@link DataQueryable} in memory.
 * 
 * @param <T> the type of data
 */
@AllArgsConstructor
public class InMemoryDataQueryable<T> implements DataQueryable<T> {
	// ==================================================================
	private @NonNull final Map<String, T> map;
	// ==================================================================
	public InMemoryDataQueryable() {
		// A LinkedHashMap keeps keys in the order set first added them, which is the order keySet
		// returns.
		this(new LinkedHashMap<>());
	}
	// ==================================================================
	public InMemoryDataQueryable(@NonNull final DataQueryable<? extends T> queryable) {
		this();
		// Copies value by value through get, so a source key whose value is null is copied with a
		// null value.
		for (final String key : queryable.keySet()) {
			set(key, queryable.get(key));
		}
	}
	// ==================================================================
	@Override
	public Set<String> keySet() {
		// This is the live view: later set calls show up in it, and removing through it removes
		// the entry.
		return map.keySet();
	}
	// ==================================================================
	@Override
	public T get(final String key) {
		// Returns null both for a missing key and for a key stored with null; use keySet to tell
		// them apart.
		return map.get(key);
	}
	// ==================================================================
	public void set(final String key, final T value) {
		// A repeated key replaces the earlier value and keeps its first position.
		map.put(key, value);
	}
	// ==================================================================
	public Map<String, T> toMap() {
		// Read-only for callers, but still reflects later set calls.
		return Collections.unmodifiableMap(map);
	}
	// ==================================================================
}
