/*
 * A button shown as a link whose text is its name. The constructor hands the command, which may be
 * null, to Button and keeps the name that Nameable exposes.
 */
package fr.valnoren.boot.ui.button;

import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.ui.Button;
import fr.valnoren.boot.ui.Command;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A button displayed as a link, its name as text.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class Hyperlink extends Button implements Nameable {

	private String name;

	public Hyperlink(final String name, final Command command) {
		super(command);
		this.name = name;
	}
}
