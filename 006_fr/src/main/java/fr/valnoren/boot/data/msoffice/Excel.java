package fr.valnoren.boot.data.msoffice;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.WorkbookFactory;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Entry point to Excel documents (xls and xlsx), read through Apache POI.
 */
@UtilityClass
public class Excel {

    /**
     * Opens a workbook; the password is only used by encrypted documents.
     *
     * @param inputStream the workbook content
     * @param password the password of an encrypted workbook
     * @return the opened workbook, to be closed by the caller
     * @throws IOException if the content cannot be read
     */
    public static Workbook openWorkbook(@NonNull InputStream inputStream, String password) throws IOException {
        return new Workbook(WorkbookFactory.create(inputStream, password));
    }

}
