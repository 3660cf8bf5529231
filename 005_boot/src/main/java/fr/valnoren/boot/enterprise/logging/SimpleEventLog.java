/*
 * Mutable EventLog bean whose Lombok getters fulfil the interface. The expanded message is built
 * only from properties and message. The environment, context, user and other descriptive fields
 * are carried along without being used by it.
 */
package fr.valnoren.boot.enterprise.logging;

import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SimpleEventLog implements EventLog {
    private Level level;

    private Branch branch;

    private Application application;

    private String environment;

    private String context;

    private String user;

    private String operation;

    private String source;

    private String target;

    private String entity;

    /**
     * When null, getExpandedMessage returns the message unexpanded.
     */
    private Map<String, String> properties;

    private String message;
}
