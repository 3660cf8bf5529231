package fr.valnoren.boot.concurrency;

import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.functional.UnsafeSupplier;
import fr.valnoren.boot.util.Streams;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * This class provides a set of utility methods to handle {@link java.util.concurrent.CompletableFuture completable futures}.
 * 
 */

@UtilityClass
public class CompletableFutures {
  
  /**
   * Each supplier is wrapped so that a checked exception leaves it as an unchecked Rethrowable,
   * which lets it run as a plain Supplier. The results keep the order of the input list.
   */
  public <T> List<Result<T, Exception>> supplyUnsafeAsync(@NonNull List<? extends UnsafeSupplier<T, ?>> suppliers,
                                                          @NonNull Executor executor) {
    return supplyAsync(suppliers.stream().<Supplier<T>>map((UnsafeSupplier<T, ?> unsafe) -> () -> {
      try {
        return unsafe.get();
      } catch (Exception ex) {
        throw new Rethrowable(ex);
      }
    }).collect(Collectors.toList()), executor);
  }
  
  public <T> List<Result<T, Exception>> supplyAsync(@NonNull List<? extends Supplier<T>> suppliers,
                                                    @NonNull Executor executor) {
    // Every future is started before any is awaited, so the suppliers run concurrently on the
    // executor.
    CompletableFuture<T>[] futures = suppliers.stream()
                                              .map(supplier -> CompletableFuture.supplyAsync(supplier, executor))
                                              .toArray(CompletableFuture[]::new);
    
    return Streams.toList(
        Stream.of(futures).<Result<T, Exception>>map(future -> {
                            // get() blocks. A failing supplier becomes an error Result without
                            // stopping the collection of later results: the supplier's exception,
                            // unwrapped from the Rethrowable that supplyUnsafeAsync adds, is the
                            // error. An Error cause and any other exception from get(), such as
                            // interruption, is kept as the exception itself.
                            try         { return Result.of(future.get()); }
                            catch (ExecutionException ex) {
                              Throwable cause = ex.getCause() instanceof Rethrowable ? ex.getCause().getCause() : ex.getCause();
                              return Result.error(cause instanceof Exception ? (Exception) cause : ex);
                            }
                            catch (Exception ex)    {
                              if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
                              return Result.error(ex);
                            }
                          }));
  }
}
