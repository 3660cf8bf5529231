/*
 * Wraps another EventLogManager and stamps each event built by its convenience log methods with a
 * fixed branch and application and an environment name fetched on demand. Both convenience
 * overloads build a SimpleEventLog and pass it to log(EventLog), which forwards it to the delegate
 * unchanged.
 */
package fr.valnoren.boot.enterprise.logging;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ApplicationEventLogManager implements EventLogManager {
    @NonNull
    private final EventLogManager delegate;

    @NonNull
    private final Branch branch;

    @NonNull
    private final Application application;

    /**
     * An empty string means the environment is not yet resolved; both public constructors start
     * with it.
     */
    @NonNull
    private String environment;

    private final Supplier<String> environmentSupplier;

    /**
     * Calls the supplier on first use and caches a non-empty result. While the supplier keeps
     * returning an empty string, it is asked again on every call.
     */
    public String getEnvironment() {
        if (environment.isEmpty())
            environment = environmentSupplier.get();
        return environment;
    }

    public ApplicationEventLogManager(
            Branch branch, Application application, Supplier<String> environmentSupplier) {
        // Takes the delegate registered under the name "eventLogManager" from the component
        // registry.
        this(Component.get("eventLogManager", EventLogManager.class), branch, application, environmentSupplier);
    }

    public ApplicationEventLogManager(
            EventLogManager delegate,
            Branch branch,
            Application application,
            Supplier<String> environmentSupplier) {
        this(delegate, branch, application, "", environmentSupplier);
    }

    @Override
    public void log(EventLog eventLog) throws Exception {
        delegate.log(eventLog);
    }

    public void log(
            EventLog.Level level,
            String context,
            String user,
            String operation,
            String source,
            String target,
            String entity,
            String message) {
        // Defaults to an empty property map.
        log(level, context, user, operation, source, target, entity, Collections.emptyMap(), message);
    }

    public void log(
            EventLog.Level level,
            String context,
            String user,
            String operation,
            String source,
            String target,
            String entity,
            Map<String, String> properties,
            String message) {
        // getEnvironment is called here, so the supplier is consulted only once an event is
        // actually logged.
        log(new SimpleEventLog(
                level,
                getBranch(),
                getApplication(),
                getEnvironment(),
                context,
                user,
                operation,
                source,
                target,
                entity,
                properties,
                message));
    }
}
