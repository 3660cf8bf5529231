package fr.valnoren.boot.data.msoffice.excel;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaError;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The value of an Excel cell, read from Apache POI. A formula cell holds the value last computed.
 */
@Data
@AllArgsConstructor
public class Cell {

    public enum Type {
        EMPTY,
        NUMBER,
        STRING,
        BOOLEAN,
        ERROR,
    }

    private final Type type;

    /**
     * Null, a Double, a String, a Boolean or the error text, as given by the type.
     */
    private final Object value;

    /**
     * @param cell a POI cell, null for a missing one
     * @return the cell value
     */
    public static Cell of(org.apache.poi.ss.usermodel.Cell cell) {
        if (cell == null) {
            return new Cell(Type.EMPTY, null);
        }
        final CellType cellType = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (cellType) {
            case NUMERIC:
                return new Cell(Type.NUMBER, cell.getNumericCellValue());
            case STRING:
                return new Cell(Type.STRING, cell.getStringCellValue());
            case BOOLEAN:
                return new Cell(Type.BOOLEAN, cell.getBooleanCellValue());
            case ERROR:
                return new Cell(Type.ERROR, FormulaError.forInt(cell.getErrorCellValue()).getString());
            default:
                return new Cell(Type.EMPTY, null);
        }
    }

}
