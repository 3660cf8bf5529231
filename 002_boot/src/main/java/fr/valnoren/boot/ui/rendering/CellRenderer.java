package fr.valnoren.boot.ui.rendering;

import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.data.DataTable;

/**
 * Defines how a presentation component ({@link Component}) is created to render a cell of a {@link DataTable}.
 * <p>
 * A renderer uses the information of the cell to return the appropriate component.
 *
 */
@FunctionalInterface
public interface CellRenderer {
    /**
     * Creates a component to render a table cell.
     *
     * @param table  the table
     * @param column the column to which the cell belongs
     * @param value  the value in the cell
     * @return the component that renders the cell
     */
    Component createCellComponent(DataTable<?> table, DataTable.Column column, Object value);
}
