package fr.valnoren.boot.ui.loader;

import fr.valnoren.boot.ui.Component;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A loading indicator. It is rendered hidden (CSS visibility) and made visible by the script of an
 * {@link fr.valnoren.boot.ui.command.AwaitableCommand}.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class Spinner extends Component {
}
