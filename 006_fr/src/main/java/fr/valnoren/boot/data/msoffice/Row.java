package fr.valnoren.boot.data.msoffice;

import fr.valnoren.boot.data.msoffice.excel.Cell;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.Row.MissingCellPolicy;

import lombok.Getter;
import lombok.NonNull;

/**
 * A row of a {@link Sheet}, with its cells read at once.
 */
public class Row {

    /**
     * The cells from the first column to the last one filled in this row; a missing cell is
     * {@link Cell.Type#EMPTY empty}, so a cell keeps its column position.
     */
    @Getter
    private final List<Cell> cells;

    public Row(@NonNull org.apache.poi.ss.usermodel.Row row) {
        this.cells = IntStream.range(0, Math.max(row.getLastCellNum(), 0))
                .mapToObj(i -> Cell.of(row.getCell(i, MissingCellPolicy.RETURN_BLANK_AS_NULL)))
                .collect(Collectors.toList());
    }

}
