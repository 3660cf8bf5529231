/*
 * Fans each event out to every delegate in list order. An exception from one delegate propagates
 * and skips the delegates after it.
 */
package fr.valnoren.boot.enterprise.logging;

import fr.valnoren.boot.util.Lists;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class CompoundEventLogManager implements EventLogManager {
    @NonNull
    private final List<EventLogManager> delegates;

    public CompoundEventLogManager(EventLogManager... delegates) {
        this(Lists.of(delegates));
    }

    @Override
    public void log(EventLog eventLog) throws Exception {
        for (EventLogManager delegate : delegates) delegate.log(eventLog);
    }
}
