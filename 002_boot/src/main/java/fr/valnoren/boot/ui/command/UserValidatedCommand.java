package fr.valnoren.boot.ui.command;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.dialog.ConfirmationDialog;

import lombok.NonNull;

/**
 * A {@link JavaScriptBasedCommand} requiring a user confirmation through a {@link ConfirmationDialog} based action.
 */
public class UserValidatedCommand extends JavaScriptBasedCommand {

    /**
     * Creates an instance of {@link UserValidatedCommand} to require a user confirmation
     * through a {@link ConfirmationDialog} before validating the specified command.
     *
     * @param command            The {@link Command} to be validated.
     * @param confirmationDialog The {@link ConfirmationDialog} allowing the user to validate the specified {@link UserValidatedCommand}.
     */
    public UserValidatedCommand(Command command, @NonNull ConfirmationDialog confirmationDialog) {
        // The delegate is not navigated to here. Its link is stored on the dialog as
        // validateCommandLink, and the dialog is made visible. The dialog element is looked up by
        // id when the script runs.
        super(
                command,
                (c, m) -> Strings.concat(
                        "(dialog => { dialog.validateCommandLink = '", c.toLink(m), "'; dialog.visible = true})",
                        "(new valnoren.boot.ui.ConfirmationDialog(",
                        "document.getElementById('",
                        confirmationDialog.getId(), "')))"
                )
        );
    }
}
