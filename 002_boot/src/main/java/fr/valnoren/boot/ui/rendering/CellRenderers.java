package fr.valnoren.boot.ui.rendering;

import fr.valnoren.boot.io.FileSize;
import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.Container;
import fr.valnoren.boot.ui.button.Hyperlink;
import fr.valnoren.boot.ui.data.DataTable;
import fr.valnoren.boot.ui.display.Image;
import fr.valnoren.boot.ui.display.Label;
import fr.valnoren.boot.ui.util.TextWrapping;

import java.text.NumberFormat;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Utility class to create {@link CellRenderer} objects for the cells of a {@link DataTable}.
 *
 */
public final class CellRenderers {
    /**
     * EMPTY_CONTAINER and EMPTY_LABEL are single shared instances, so every empty or null cell in
     * every table receives the same component object rather than a fresh one.
     */
    private static final Container EMPTY_CONTAINER = new Container();
    private static final Label EMPTY_LABEL = new Label();

    /**
     * Table, column and value are ignored; the same empty container is returned every time.
     */
    private static final CellRenderer EMPTY = (table, column, value) -> EMPTY_CONTAINER;

    private static final CellRenderer LABEL = (table, column, value) -> new Label(value);

    private static final CellRenderer HTML_LABEL = (table, column, value) -> new Label(value, true);

    /**
     * Null renders as the shared empty label; any other value must be a String path or the cast
     * fails.
     */
    private static final CellRenderer IMAGE = (table, column, value) -> value != null ? new Image((String) value) : EMPTY_LABEL;

    /**
     * Non-null values must be a Number and are truncated by longValue, so 1536.9 is shown as 1536
     * bytes.
     */
    private static final CellRenderer FILE_SIZE_LABEL =
            (table, column, value) -> value != null ? new Label(new FileSize(((Number) value).longValue())) : EMPTY_LABEL;

    /**
     * Returns a cell renderer that renders nothing.
     *
     * @return a cell renderer that renders nothing
     */
    public static CellRenderer empty() {
        return EMPTY;
    }

    /**
     * Returns a cell renderer that renders the value of the cell as plain text.
     *
     * @return a cell renderer that renders the value of the cell as plain text
     */
    public static CellRenderer forLabel() {
        return LABEL;
    }

    /**
     * Returns a cell renderer that renders the value of the cell as html content.
     *
     * @return a cell renderer that renders the value of the cell as html content
     */
    public static CellRenderer forHtmlLabel() {
        return HTML_LABEL;
    }

    /**
     * Returns a cell renderer that renders the value of the cell as plain text with the given text wrapping.
     *
     * @param textWrapping the text wrapping strategy
     * @return a cell renderer that renders the value of the cell as plain text with the given text wrapping
     */
    public static CellRenderer forLabel(@NonNull TextWrapping textWrapping) {
        // Each call builds a new renderer; textWrapping is checked for null once, when the
        // renderer is created.
        return (table, column, value) -> new Label(value, textWrapping);
    }

    /**
     * Returns a cell renderer that renders the value of the cell as a formatted number.
     *
     * @return a cell renderer that renders the value of the cell as a formatted number
     */
    public static CellRenderer forNumberLabel(@NonNull NumberFormat format) {
        // There is no null guard here: NumberFormat.format throws IllegalArgumentException for
        // null or non-numeric values.
        return (table, column, value) -> new Label(format.format(value));
    }

    /**
     * Returns a cell renderer that renders the value of the cell as a hyper-link.
     *
     * @param name             the name of the hyper-link, if {@code null} the value of the cell is used as name
     * @param commandGenerator a function that receives the value in the cell and returns the command to associate to
     *                         the hyper-link
     * @return a cell renderer that renders the value of the cell as a hyper-link
     */
    public static CellRenderer forHyperlink(String name, @NonNull Function<String, Command> commandGenerator) {
        // A fixed name replaces the cell text, but the command is still built from the cell value,
        // which must be a String. Null cells never reach the command generator.
        return (table, column, value) -> value != null ? new Hyperlink(name != null ? name : (String) value,
                commandGenerator.apply((String) value)) : EMPTY_LABEL;
    }

    /**
     * Returns a cell renderer that renders the value of the cell as an image.
     *
     * @return a cell renderer that renders the value of the cell as an image
     */
    public static CellRenderer forImage() {
        return IMAGE;
    }

    /**
     * Returns a cell renderer that renders the value of the cell as an image of the given size.
     *
     * @param width  the width of the image
     * @param height the height of the image
     * @return a cell renderer that renders the value of the cell as an image of the given size
     */
    public static CellRenderer forImage(String width, String height) {
        return (table, column, value) -> value != null ? new Image((String) value, width, height) : EMPTY_LABEL;
    }

    /**
     * Returns a cell renderer that renders the value of the cell as a file size.
     *
     * @return a cell renderer that renders the value of the cell as a file size
     */
    public static CellRenderer forFileSizeLabel() {
        return FILE_SIZE_LABEL;
    }

    /**
     * This class is not intended to be instantiated.
     */
    private CellRenderers() {
    }
}
