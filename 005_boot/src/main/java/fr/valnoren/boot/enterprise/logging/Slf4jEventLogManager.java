/*
 * Logs events through SLF4J found by reflection, so the library is needed only at run time. The
 * logger is looked up once when the class loads and stays null if SLF4J is absent, which
 * isAvailable reports.
 */
package fr.valnoren.boot.enterprise.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.NonNull;

public class Slf4jEventLogManager implements EventLogManager {
    private static final Object logger = getLogger();

    public static boolean isAvailable() {
        return logger != null;
    }

    private static Object getLogger() {
        try {
            Class<?> loggerFactory = Class.forName("org.slf4j.LoggerFactory");
            Method getLogger = loggerFactory.getMethod("getLogger", Class.class);
            return getLogger.invoke(null, EventLogManager.class);
        } catch (java.lang.Exception ex) {
            return null;
        }
    }

    @Override
    public void log(@NonNull EventLog eventLog) throws Exception {
        // SLF4J has no monitor level, so MONITOR is logged as INFO. Every other level name,
        // lowercased, names the Logger method that is called; for example, WARN gives
        // warn(String).
        EventLog.Level level = eventLog.getLevel() != EventLog.Level.MONITOR ? eventLog.getLevel() : EventLog.Level.INFO;
        String message = String.format(
                "[%s/%s] %s", eventLog.getBranch(), eventLog.getApplication(), eventLog.getExpandedMessage());
        try {
            Method log = logger.getClass().getMethod(level.name().toLowerCase(), String.class);
            log.invoke(logger, message);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            throw new Exception("Unable to log event.", ex);
        }
    }
}
