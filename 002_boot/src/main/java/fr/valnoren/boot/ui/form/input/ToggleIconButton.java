/*
 * Defines a toggle button drawn as one of two icons, released or pressed, with no visible label:
 * getName always returns an empty string and setName stores the text as the tooltip instead. The
 * id-and-name constructor hands the parent a null name and keeps the name as tooltip; the bound
 * constructor sets no tooltip.
 */
package fr.valnoren.boot.ui.form.input;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ToggleIconButton extends ToggleButton {
    private final String releasedIconSource;
    private final String pressedIconSource;

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void setName(String name) {
        setTooltip(name);
    }

    public ToggleIconButton(String id, String name, @NonNull String releasedIconSource,
                            @NonNull String pressedIconSource) {
        // A null name goes to the parent so the label text lives only in the tooltip.
        super(id, null);
        this.releasedIconSource = releasedIconSource;
        this.pressedIconSource = pressedIconSource;
        setTooltip(name);
    }

    public ToggleIconButton(@NonNull String boundFieldPath, @NonNull String releasedIconSource,
                            @NonNull String pressedIconSource) {
        super(boundFieldPath);
        this.releasedIconSource = releasedIconSource;
        this.pressedIconSource = pressedIconSource;
    }
}
