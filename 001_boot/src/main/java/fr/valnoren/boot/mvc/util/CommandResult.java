package fr.valnoren.boot.mvc.util;

import fr.valnoren.boot.tasking.ExecutionStatus;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Cette classe est le résultat de l'exécution d'une commande (elle transite dans les attributs flash).
 */
@Value
@AllArgsConstructor
public class CommandResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * L'identifiant de la commande, par exemple "save" ou "delete".
	 */
	String commandId;

	/**
	 * Le statut d'exécution de la commande.
	 */
	ExecutionStatus status;

	/**
	 * Le message associé au résultat, null le cas échéant.
	 */
	String message;

	public CommandResult(final String commandId, final ExecutionStatus status) {
		this(commandId, status, null);
	}

}
