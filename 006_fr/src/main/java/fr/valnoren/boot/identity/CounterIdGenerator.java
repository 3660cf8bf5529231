package fr.valnoren.boot.identity;

import java.util.concurrent.atomic.AtomicLong;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CounterIdGenerator implements IdGenerator {

    @NonNull
    private final String prefix;

    private final AtomicLong counter = new AtomicLong();

    @Override
    public String generateId() {
        // The prefix followed by 1, 2, 3... for the life of this generator; unique within it even
        // across threads.
        return this.prefix + this.counter.incrementAndGet();
    }
}
