/*
 * A hyperlink that also carries a highlight; both constructors end in the three-argument one,
 * whose Lombok null checks reject a missing name or highlight.
 */
package fr.valnoren.boot.ui.button;

import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.util.Highlight;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString
public class Badge extends Hyperlink {

    @Getter
    private final Highlight highlight;

    public Badge(@NonNull String name, @NonNull Highlight highlight, Command command) {
        super(name, command);
        this.highlight = highlight;
    }

    /**
     * The command stays null here, so the badge links nowhere until a caller supplies one.
     */
    public Badge(String name, Highlight highlight) {
        this(name, highlight, null);
    }
}
