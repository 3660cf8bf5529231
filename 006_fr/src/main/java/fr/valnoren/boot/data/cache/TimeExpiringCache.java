/*
 * Wraps another cache so that an entry is dropped once it has been held longer than a set
 * duration. A map from id to the epoch-millisecond time the value was computed is shared under the
 * instance lock. computeItemIfAbsent first checks the entry's age and resets a stale entry in both
 * the delegate and the map, then asks the delegate, which stamps a new time only when it runs the
 * supplier.
 */
package fr.valnoren.boot.data.cache;

import fr.valnoren.boot.data.DataCache;
import fr.valnoren.boot.time.Duration;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TimeExpiringCache<T> implements DataCache<T> {
    @NonNull
    private final DataCache<T> delegate;

    private final Duration duration;

    private final Map<String, Long> timeMap = new HashMap<>();

    @Override
    public T computeItemIfAbsent(String id, Supplier<T> supplier) {
        Long time;
        synchronized (this) {
            time = timeMap.get(id);
        }
        // Evict the item once it is older than the configured duration
        if ((time != null) && (Instant.now().toEpochMilli() - time > duration.toMilliseconds())) {
            // The comparison is strict: with a 5000 ms duration and a stamp at 1000, a call at
            // 6000 keeps the item and one at 6001 resets it.
            resetItem(id);
        }
        return delegate.computeItemIfAbsent(id, () -> {
            synchronized (this) {
                // The stamp is taken inside the supplier, so it is recorded only when the delegate
                // actually computes a value, not on cache hits.
                timeMap.put(id, Instant.now().toEpochMilli());
            }
            return supplier.get();
        });
    }

    @Override
    public synchronized void resetItem(String id) {
        delegate.resetItem(id);
        timeMap.remove(id);
    }

    @Override
    public synchronized void reset() {
        delegate.reset();
        timeMap.clear();
    }
}
