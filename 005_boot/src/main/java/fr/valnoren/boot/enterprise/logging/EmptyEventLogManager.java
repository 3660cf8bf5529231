/*
 * Accepts every event and discards it.
 */
package fr.valnoren.boot.enterprise.logging;

public class EmptyEventLogManager implements EventLogManager {
    @Override
    public void log(EventLog eventLog) throws Exception {
        // Nothing to do
    }
}
