/*
 * Tests the functional helpers: Result capturing a thrown exception, a throwing lambda turned into
 * a Function that returns a Result, and curry with compose. It also runs throwing suppliers on an
 * executor into a list of Results, and checks Lazy, which keeps calling its supplier until it
 * yields a non-null value.
 */
package fr.valnoren.boot.functional;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.concurrency.CompletableFutures;
import fr.valnoren.boot.concurrency.ManualResetEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class FunctionalTest {

    @Test
    void resultsUnsafeLambdasAndConcurrency() throws Exception {
        assertThat(Result.of(() -> Integer.parseInt("x")).isError()).isTrue();
        assertThat(UnsafeFunction.<String, Integer, RuntimeException>toFunction(Integer::parseInt).apply("5").get()).isEqualTo(5);
        // curry fixes the first argument of sum to 1, so 2 becomes 3, and compose then applies the
        // times-ten step to give 30.
        assertThat(Functions.compose(Functions.curry(Integer::sum, 1), (Integer i) -> i * 10).apply(2)).isEqualTo(30);

        final ManualResetEvent started = new ManualResetEvent(false);
        // Two threads let both suppliers run at once; the pool is shut down in finally whatever
        // the asserts do.
        final ExecutorService executor = Executors.newFixedThreadPool(2);
        try {
            final List<Result<Integer, Exception>> results = CompletableFutures.supplyUnsafeAsync(List.<UnsafeSupplier<Integer, Exception>>of(
                    () -> { started.set(); return 1; },
                    () -> { throw new IOException("down"); }), executor);

            // The event is set from inside the first supplier, which proves that supplier ran;
            // waitOne gives up after 1000 ms.
            assertThat(started.waitOne(1000)).isTrue();
            assertThat(results.get(0).get()).isEqualTo(1);
            // The supplier's own exception is the error, not the Rethrowable that carried it.
            assertThat(results.get(1).orElseGet(ex -> { assertThat(ex).isInstanceOf(IOException.class).hasMessage("down"); return -1; }))
                    .isEqualTo(-1);
        } finally {
            executor.shutdown();
        }
    }

    @Test
    void lazyRetriesUntilAValueIsMade() throws Exception {
        // Box serves as a mutable counter that the lambda can change.
        final Box<Integer> calls = new Box<>(0);
        final Lazy<String, Exception> lazy = new Lazy<>(() -> { calls.setValue(calls.getValue() + 1); return calls.getValue() < 2 ? null : "v"; });

        // The first call yields null, which is not kept, so the next call runs the supplier again;
        // "v" is then kept and the third get does not call it, leaving the count at 2.
        assertThat(lazy.get()).isNull();
        assertThat(lazy.get() + lazy.get()).isEqualTo("vv");
        assertThat(calls.getValue()).isEqualTo(2);
    }

}
