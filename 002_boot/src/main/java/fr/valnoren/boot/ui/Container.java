package fr.valnoren.boot.ui;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A component whose content is given by the view at rendering time.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class Container extends Component {
}
