package fr.valnoren.boot.ui.panel;

import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.ui.Panel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A panel displayed as a card, its name as header.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class CardPanel extends Panel implements Nameable {

	private String name;

	public CardPanel(final String name) {
		this.name = name;
	}
}
