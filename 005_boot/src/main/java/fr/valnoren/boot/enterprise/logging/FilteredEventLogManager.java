/*
 * Passes an event to the delegate only when its level is in the included set; an empty set drops
 * every event.
 */
package fr.valnoren.boot.enterprise.logging;

import fr.valnoren.boot.util.Lists;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FilteredEventLogManager implements EventLogManager {
    @NonNull
    private final EventLogManager delegate;

    @NonNull
    private final Set<EventLog.Level> includedLevelSet;

    /**
     * Varargs form; repeated levels collapse into the set.
     */
    public FilteredEventLogManager(EventLogManager delegate, EventLog.Level... includedLevels) {
        this(delegate, new HashSet<>(Lists.of(includedLevels)));
    }

    @Override
    public void log(EventLog eventLog) {
        if (includedLevelSet.contains(eventLog.getLevel()))
            delegate.log(eventLog);
    }
}
