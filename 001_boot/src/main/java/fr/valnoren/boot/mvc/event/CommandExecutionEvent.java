/*
 * Event published when a command has finished running. It wraps a CommandResult holding the
 * command id, its execution status and an optional message. The two convenience constructors build
 * that result and pass it to the main constructor, whose Lombok @NonNull check rejects a null
 * result.
 */
package fr.valnoren.boot.mvc.event;

import fr.valnoren.boot.mvc.util.CommandResult;
import fr.valnoren.boot.tasking.ExecutionStatus;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Cette classe est l'évènement de fin d'exécution d'une commande.
 */
@Getter
@ToString
public class CommandExecutionEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Le résultat de la commande exécutée.
	 */
	private final CommandResult result;

	public CommandExecutionEvent(@NonNull final CommandResult result) {
		this.result = result;
	}

	/**
	 * Leaves the message null by going through the two-argument CommandResult constructor.
	 */
	public CommandExecutionEvent(final String commandId, final ExecutionStatus status) {
		this(new CommandResult(commandId, status));
	}

	public CommandExecutionEvent(final String commandId, final ExecutionStatus status, final String message) {
		this(new CommandResult(commandId, status, message));
	}

}
