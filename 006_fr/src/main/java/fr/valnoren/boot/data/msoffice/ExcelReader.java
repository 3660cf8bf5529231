/*
 * Reads rows of a spreadsheet into Java objects shaped by a requested type. readObject looks at
 * that type: a Stream type returns the mapped rows lazily, an Iterable type collects them into a
 * list, and any other type returns only the first mapped row. Each row's cells become an Object[]
 * of normalized values. A per-call mapper then turns each array into a map or bean, using the
 * first row as keys when a header is expected.
 */
package fr.valnoren.boot.data.msoffice;

import fr.valnoren.boot.data.msoffice.excel.Cell;
import fr.valnoren.boot.functional.Box;
import fr.valnoren.boot.functional.Optionals;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.serialization.ObjectReader;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.util.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.SneakyThrows;

public class ExcelReader implements ObjectReader {

    /**
     * When null, rowValues uses the workbook's active sheet, or its first sheet if none is active.
     */
    private final String worksheetName;
    private final boolean header;

    public boolean hasHeader() {
        return header;
    }

    public ExcelReader() {
        this(true);
    }

    public ExcelReader(String worksheet) {
        this(worksheet, true);
    }

    public ExcelReader(boolean header) {
        this(null, header);
    }

    public ExcelReader(String worksheetName, boolean header) {
        this.worksheetName = worksheetName;
        this.header = header;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object readObject(@NonNull InputStream inputStream, @NonNull Type type) throws IOException {
        final Class<?> classType;
        if (type instanceof ParameterizedType) {
            final var pt = (ParameterizedType) type;
            final var rt = pt.getRawType();
            // The stream is returned unconsumed, so the caller must consume and close it.
            if (rt == Stream.class) {
                final var elementType = (Class<?>) pt.getActualTypeArguments()[0];
                return stream(inputStream, elementType);
            }
            classType = (Class<?>) rt;
            if (Iterable.class.isAssignableFrom(classType)) {
                final var elementType = (Class<?>) pt.getActualTypeArguments()[0];
                try (final var stream = stream(inputStream, elementType)) {
                    return Streams.toList(stream);
                }
            }
        }
        else {
            // A raw Iterable has no element type, so each row maps as Object, which gives a map of
            // header keys when a header is set.
            if (Iterable.class.isAssignableFrom((Class<?>) type)) {
                try (final var stream = stream(inputStream, Object.class)) {
                    return Streams.toList(stream);
                }
            }
            classType = (Class<Object>) type;
        }
        try(final var stream = stream(inputStream, classType)) {
            // Throws NoSuchElementException when the sheet has no data rows after the header.
            return stream.findFirst().get();
        }
    }

    private Stream<Object> stream(InputStream inputStream, Class<?> type) throws IOException {
        return rowValues(inputStream)
                .map(createMapper(type))
                .skip(header ? 1 : 0);
    }

    @SneakyThrows
    private Stream<Object[]> rowValues(InputStream inputStream) throws IOException{
        try(final var workbook = Excel.openWorkbook(inputStream, "")) {
            // Picks the named sheet, else the active one, else sheet 0; get() fails when none is
            // found.
            final var worksheet = (worksheetName != null ? workbook.findSheet(worksheetName) : Optionals.or(workbook.findActiveSheet(), () -> Lists.tryGet(workbook.getSheets(), 0))).get();
            return worksheet.rows().map(row -> row.getCells().stream().map(this::normalizeCellValue).toArray(Object[]::new));
        }
    }

    private Object normalizeCellValue(Cell cell) {
        final var value = cell.getValue();
        switch (cell.getType()) {
            case EMPTY: return null;
            //TODO Handle dates
            case NUMBER:
                final var number = (Number)value;
                final var d = number.doubleValue();
                // For example, 2.5 stays a Double, 3.0 becomes Integer 3, and 3000000000.0 becomes
                // a Long.
                if (d%1 != 0) return d;
                if (d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) return number.longValue();
                return number.intValue();
            default: return value;
        }
    }

    private Function<Object[], Object> createMapper(Class<?> type) {
        // Holds the row-to-object function across rows. It is empty until the first row is seen,
        // which sets it.
        final var constructorBox = new Box<Function<Object[], Object>>();
        return values -> {
            var constructor = constructorBox.getValue();
            if (constructor == null) {
                if (header) {
                    final var keys = Stream.of(values).map(String.class::cast).collect(Collectors.toList());
                    // For Object or Map the header keys are zipped with the row values; any other
                    // type is built as a bean from that map.
                    constructorBox.setValue(args -> type.equals(Object.class) || type.equals(Map.class) ? Maps.zip(keys, Lists.of(args), true) : Reflection.newBeanInstance(type, Maps.zip(keys, Lists.of(args), true)));
                    return null;
                }
                // Without a header, the values are passed by position to the bean factory.
                constructor = args -> Reflection.newBeanInstance(type, args);
                constructorBox.setValue(constructor);
            }
            return constructor.apply(values);
        };
    }

}
