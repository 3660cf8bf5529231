package fr.valnoren.boot.ui;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A component running a {@link Command} when clicked.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class Button extends Component {

	/**
	 * The command run on click, can be {@code null}.
	 */
	private Command command;

	protected Button(final Command command) {
		this.command = command;
	}
}
