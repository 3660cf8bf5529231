package fr.valnoren.boot.ui.dialog;

import fr.valnoren.boot.i18n.StandardMessageSources;
import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.panel.DialogPanel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Dialog displaying a message with a single validation button.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MessageDialog extends DialogPanel {

	private String content;

	/**
	 * The label defaults to the "validate" command message; Lombok rejects a null value.
	 */
	@NonNull
	private String validateButtonName = StandardMessageSources.forCommand().getMessage("validate");

	/**
	 * Object executing commands on click event for validation button.
	 */
	private Command validateCommand;

	/**
	 * The content is set before the dialog becomes visible.
	 */
	public void show(String content) {
		this.setContent(content);
		this.setVisible(true);
	}
}
