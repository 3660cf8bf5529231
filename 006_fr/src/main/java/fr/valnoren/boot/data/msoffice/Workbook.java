package fr.valnoren.boot.data.msoffice;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * An opened Excel workbook.
 */
@RequiredArgsConstructor
public class Workbook implements AutoCloseable {

    @NonNull
    private final org.apache.poi.ss.usermodel.Workbook delegate;

    /**
     * @param name the sheet name
     * @return the sheet of that name, if any
     */
    public Optional<Sheet> findSheet(String name) {
        return Optional.ofNullable(delegate.getSheet(name)).map(Sheet::new);
    }

    /**
     * @return the sheet selected when the workbook was saved, if any
     */
    public Optional<Sheet> findActiveSheet() {
        final int index = delegate.getActiveSheetIndex();
        return index >= 0 && index < delegate.getNumberOfSheets() ? Optional.of(new Sheet(delegate.getSheetAt(index))) : Optional.empty();
    }

    /**
     * @return the sheets in workbook order
     */
    public List<Sheet> getSheets() {
        return IntStream.range(0, delegate.getNumberOfSheets())
                .mapToObj(i -> new Sheet(delegate.getSheetAt(i)))
                .collect(Collectors.toList());
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

}
