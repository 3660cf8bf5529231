package fr.valnoren.boot.ui;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A container laid out as a block of the view.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class Panel extends Container {
}
