/*
 * Writes each event to the java.util.logging logger named after EventLogManager, prefixed with
 * "[branch/application]". MONITOR shares INFO, and DEBUG maps to CONFIG, which the default logging
 * configuration does not show.
 */
package fr.valnoren.boot.enterprise.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NonNull;

public class SimpleEventLogManager implements EventLogManager {
    private final Logger logger = Logger.getLogger(EventLogManager.class.getName());

    @Override
    public void log(@NonNull EventLog eventLog) throws Exception {
        String message = String.format(
                "[%s/%s] %s", eventLog.getBranch(), eventLog.getApplication(), eventLog.getExpandedMessage());
        switch (eventLog.getLevel()) {
            case DEBUG -> logger.log(Level.CONFIG, message);
            case MONITOR, INFO -> logger.log(Level.INFO, message);
            case WARN -> logger.log(Level.WARNING, message);
            case ERROR -> logger.log(Level.SEVERE, message);
        }
    }
}
