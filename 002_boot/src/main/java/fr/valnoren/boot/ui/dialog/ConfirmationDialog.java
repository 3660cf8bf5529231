/*
 * Adds a cancel button to the message dialog, labelled by default from the command message
 * source's "cancel" entry, with its own command.
 */
package fr.valnoren.boot.ui.dialog;

import fr.valnoren.boot.i18n.StandardMessageSources;
import fr.valnoren.boot.ui.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Message dialog with an additional cancel button.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ConfirmationDialog extends MessageDialog {

	@NonNull
	private String cancelButtonName = StandardMessageSources.forCommand().getMessage("cancel");

	private Command cancelCommand;
}
