package fr.valnoren.boot.data.cache;

import fr.valnoren.boot.data.DataCache;
import fr.valnoren.boot.time.Duration;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * A basic time-expiring {@link DataCache} decorator.
 * <p>
 * Provides a way to specify a time duration for non-reset data.
 * A reset action is performed on any access after this duration.
 * 
 * @param <T> the type of stored data
 */
@AllArgsConstructor
public class TimeExpiringDataCache<T> implements DataCache<T> {
	// ==================================================================
	private @NonNull final DataCache<T> delegate;
	private final Duration duration;
	// ==================================================================
	private final Map<String, Long> timeMap = new HashMap<>();
	// ==================================================================
	@Override
	public T computeItemIfAbsent(final String id, final Supplier<T> supplier) {
		// Expiry is checked only on access. With a duration of 60000 ms and a value stored at
		// t=1000, an access at t=61001 (60001 > 60000) resets it, while an access at t=61000 keeps
		// it.
		final Long time;
		synchronized (this) {
			time = timeMap.get(id);
		}
		if (time != null && Instant.now().toEpochMilli() - time > duration.toMilliseconds()) {
			resetItem(id);
		}
		// The timestamp is written only when the delegate really calls the supplier, so cache hits
		// never extend an item's life. The time is taken before the supplier runs.
		return delegate.computeItemIfAbsent(id, () -> {
			synchronized (this) {
				timeMap.put(id, Instant.now().toEpochMilli());
			}
			return supplier.get();
		});
	}
	// ==================================================================
	@Override
	public synchronized void resetItem(final String id) {
		delegate.resetItem(id);
		// Only remove timestamp if reset has succeeded. 
		timeMap.remove(id);
	}
	// ==================================================================
	@Override
	public synchronized void reset() {
		delegate.reset();
		timeMap.clear();
	}
	// ==================================================================
	@Override
	public Stream<T> stream() {
		return delegate.stream();
	}
	// ==================================================================
}
