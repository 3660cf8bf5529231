package fr.valnoren.boot.ui.rendering;

/**
 * Defines how a style class is selected to render the row of an element in a list (such as a table or a selection list).
 * <p>
 * This class is useful to distinguish the rows of the list using different background colors.
 * <p>
 * You must implement this interface to implement a custom row style selection.
 *
 * @param <T> the type of objects in the list
 */
@FunctionalInterface
public interface RowStyleSelector<T> {
    /**
     * The style selector that does nothing.
     */
    RowStyleSelector<?> NONE = (rowNumber, value) -> null;

    /**
     * Selects the style class to render a row in a list.
     *
     * @param rowNumber the row number
     * @param value     the value in the row
     * @return the selected style class, {@code null} if this selector does not manage the value
     */
    String selectStyle(int rowNumber, T value);
}
