package fr.valnoren.boot.data.msoffice;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A worksheet of a {@link Workbook}.
 */
@RequiredArgsConstructor
public class Sheet {

    @NonNull
    private final org.apache.poi.ss.usermodel.Sheet delegate;

    /**
     * @return the name of this sheet
     */
    public String getName() {
        return delegate.getSheetName();
    }

    /**
     * The rows and their cell values are read when this is called, so the stream can still be
     * consumed once the workbook is closed. Rows absent from the file are skipped.
     *
     * @return the rows of this sheet, top to bottom
     */
    public Stream<Row> rows() {
        final List<Row> rows = new ArrayList<>();
        for (final org.apache.poi.ss.usermodel.Row row : delegate) {
            rows.add(new Row(row));
        }
        return rows.stream();
    }

}
