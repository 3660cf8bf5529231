package fr.valnoren.boot.enterprise.logging;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.text.SimpleVariableExpander;

import java.util.Map;

/**
 * An application event, stamped with its branch and application, sent to the event-log managers.
 */
public interface EventLog {
    /**
     * In increasing order of importance.
     */
    enum Level {
        DEBUG,
        MONITOR,
        INFO,
        WARN,
        ERROR
    }

    Level getLevel();

    Branch getBranch();

    Application getApplication();

    Map<String, String> getProperties();

    String getMessage();

    /**
     * The message with each "${name}" replaced by the property of that name (see
     * SimpleVariableExpander).
     */
    @JsonIgnore
    @SuppressWarnings({"unchecked", "rawtypes"})
    default String getExpandedMessage() {
        return getMessage() == null || getProperties() == null ? getMessage()
            : new SimpleVariableExpander().expand(getMessage(), (Map) getProperties());
    }
}
