/*
 * Builds a small XLSX workbook in memory with Apache POI and reads it back through ExcelReader as
 * beans, maps, a stream and a single object. The reader picks its sheet by name, and a decoy sheet
 * is placed first, so reading the first sheet would not give these results. A flag leaves out the
 * header row to test reading by column position.
 */
package fr.valnoren.boot.data.msoffice;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.data.Person;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelReaderTest {

    /**
     * A workbook whose second sheet "people" holds a header row and two people, the second one
     * with no age.
     */
    private static byte[] workbook(boolean header) throws IOException {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The decoy sheet holds one unrelated cell.
            workbook.createSheet("other").createRow(0).createCell(0).setCellValue("ignored");
            var sheet = workbook.createSheet("people");
            int r = 0;
            // Without a header, Bob becomes row 0.
            if (header) {
                var row = sheet.createRow(r++);
                row.createCell(0).setCellValue("name");
                row.createCell(1).setCellValue("age");
            }
            var bob = sheet.createRow(r++);
            bob.createCell(0).setCellValue("Bob");
            bob.createCell(1).setCellValue(3);
            var ann = sheet.createRow(r);
            ann.createCell(0).setCellValue("Ann");
            // The cell is created but given no value; every read below expects Ann's age to be
            // null.
            ann.createCell(1);
            workbook.write(out);
            return out.toByteArray();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void readsRowsIntoBeans() throws Exception {
        // The anonymous ParameterizedTypeReference subclass keeps the generic List<Person> type,
        // so the reader knows the element class. With a header, each column is matched to a bean
        // property by its name.
        Object people = new ExcelReader("people").readObject(new ByteArrayInputStream(workbook(true)),
                new ParameterizedTypeReference<List<Person>>() { }.getType());
        assertThat((List<Person>) people).containsExactly(new Person("Bob", 3), new Person("Ann", null));
    }

    @Test
    @SuppressWarnings("unchecked")
    void readsMapsStreamsAndRowsWithoutHeader() throws Exception {
        // A raw List gives one map per row, keyed by header text in column order; the number 3 is
        // expected as 3, not 3.0.
        Object maps = new ExcelReader("people").readObject(new ByteArrayInputStream(workbook(true)), List.class);
        assertThat(maps).hasToString("[{name=Bob, age=3}, {name=Ann, age=null}]");

        // Without a header, each row gives the constructor arguments; an empty cell gives null.
        Object stream = new ExcelReader("people", false).readObject(new ByteArrayInputStream(workbook(false)),
                ParameterizedTypeReference.forGenericType(Stream.class, Person.class).getType());
        // The stream is collected so its elements can be compared.
        assertThat(((Stream<Person>) stream).collect(Collectors.toList())).containsExactly(new Person("Bob", 3), new Person("Ann", null));

        // Asking for a single Person returns only the first data row, Bob.
        assertThat(new ExcelReader("people", false).readObject(new ByteArrayInputStream(workbook(false)), Person.class)).isEqualTo(new Person("Bob", 3));
    }
}
