/*
 * Presents a string-keyed DataCache as a Spring Cache: reads and loads go through
 * computeItemIfAbsent, while eviction and clearing map to resetItem and reset. Every key is cast
 * to String, so other key types fail with ClassCastException.
 */
package fr.valnoren.boot.spring.convert;

import fr.valnoren.boot.data.DataCache;
import fr.valnoren.boot.identity.Nameable;

import java.util.concurrent.Callable;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;

/**
 * Adaption du cache de données vers le cache attendu par Spring.
 *
 */
@RequiredArgsConstructor
public class SpringDataCacheAdapter<T> implements Nameable, Cache {
	/** Nom du cache. */
	@Getter
	@NonNull
	private final String name;

	/** Cache de données. */
	private final DataCache<T> delegate;

	@Override
	public Object getNativeCache() {
		return delegate;
	}

	@Override
	public ValueWrapper get(final Object key) {
		// Asks for the item with a loader that yields null, so a null result is reported to Spring
		// as a miss.
		final var value = delegate.computeItemIfAbsent((String) key, () -> null);
		return value != null ? new SimpleValueWrapper(value) : null;
	}

	@Override
	public <U> U get(final Object key, final Class<U> type) {
		final ValueWrapper wrapper = get(key);
		return wrapper != null ? (U) wrapper.get() : null;
	}

	@Override
	public <U> U get(Object key, @NonNull Callable<U> valueLoader) {
		// The loader runs only when the key is absent, and any exception it throws is wrapped in
		// ValueRetrievalException, as Spring's Cache contract expects.
		return (U) delegate.computeItemIfAbsent((String) key, () -> {
			try {
				return (T) valueLoader.call();
			} catch (final Exception ex) {
				throw new Cache.ValueRetrievalException(key, valueLoader, ex);
			}
		});
	}

	@Override
	public void put(final Object key, final Object value) {
		// The entry is dropped first, so an existing value is replaced.
		delegate.resetItem((String) key);
		delegate.computeItemIfAbsent((String) key, () -> (T) value);
	}

	@Override
	public void evict(@NonNull final Object key) {
		// Only this key is dropped; clear empties the whole underlying cache.
		delegate.resetItem((String) key);
	}

	@Override
	public void clear() {
		delegate.reset();
	}
}
