package fr.valnoren.boot.ui.panel;

import fr.valnoren.boot.ui.Panel;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A panel displayed as a modal dialog. It is hidden until shown.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class DialogPanel extends Panel {

	public DialogPanel() {
		setVisible(false);
	}
}
