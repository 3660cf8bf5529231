/*
 * Forwards events to a delegate while swallowing its exceptions and printing only their class and
 * message to standard error. In asynchronous mode, delivery runs on one single-thread executor
 * shared by all instances, so queued events are logged in submission order and the caller never
 * waits.
 */
package fr.valnoren.boot.enterprise.logging;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FailSafeEventLogManager implements EventLogManager {
    private static Executor executor;

    @NonNull
    private final EventLogManager delegate;

    private final boolean asynchronous;

    /**
     * Synchronized so that concurrent first calls create only one executor.
     */
    protected static synchronized Executor getExecutor() {
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();
        return executor;
    }

    @Override
    public void log(EventLog eventLog) {
        if (asynchronous)
            getExecutor().execute(() -> logSilent(eventLog));
        else
            logSilent(eventLog);
    }

    private void logSilent(EventLog eventLog) {
        try {
            delegate.log(eventLog);
        } catch (java.lang.Exception ex) {
            System.err.println(ex.getClass().getName() + ": " + ex.getLocalizedMessage());
        }
    }
}
