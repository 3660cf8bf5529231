package fr.valnoren.boot.data.cache;

import fr.valnoren.boot.data.DataCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A {@link DataCache} keeping its items in memory until they are reset.
 * 
 * @param <T> the type of stored data
 */
public class InMemoryDataCache<T> implements DataCache<T> {
	// ==================================================================
	private final Map<String, T> map = new ConcurrentHashMap<>();
	// ==================================================================
	@Override
	public T computeItemIfAbsent(final String key, final Supplier<T> accessor) {
		// A null item is not stored, so the accessor runs again on the next access.
		return map.computeIfAbsent(key, k -> accessor.get());
	}
	// ==================================================================
	@Override
	public void resetItem(final String key) {
		map.remove(key);
	}
	// ==================================================================
	@Override
	public void reset() {
		map.clear();
	}
	// ==================================================================
	@Override
	public Stream<T> stream() {
		return map.values().stream();
	}
	// ==================================================================
}
