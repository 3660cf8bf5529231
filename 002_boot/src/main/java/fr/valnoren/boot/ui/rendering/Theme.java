package fr.valnoren.boot.ui.rendering;

import lombok.NonNull;
import lombok.Value;

/**
 * The visual theme of the views: its id and the path of its stylesheet.
 */
@Value
public class Theme {

    @NonNull String id;

    @NonNull String stylesheetPath;
}
