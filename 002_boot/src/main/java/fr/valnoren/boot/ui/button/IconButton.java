/*
 * A hyperlink shown as an icon instead of text: the name passed up is null, the icon source is
 * required at construction, and the button starts as primary.
 */
package fr.valnoren.boot.ui.button;

import fr.valnoren.boot.ui.Command;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString
public class IconButton extends Hyperlink {

    @Getter
    @Setter
    private String iconSource;

    @Getter
    @Setter
    private boolean primary = true;

    public IconButton(@NonNull String iconSource, Command command) {
        super(null, command);
        this.iconSource = iconSource;
    }

    /**
     * The later setter has no null check, so only construction guarantees a non-null icon source.
     */
    public IconButton(String iconSource) {
        this(iconSource, null);
    }
}
