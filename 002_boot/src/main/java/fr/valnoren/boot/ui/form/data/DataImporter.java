/*
 * Provides an import component that pairs a file uploader for the "dataFile" field with a route
 * command to the import endpoint, which carries this importer's id as the source parameter.
 * Registering and reporting updated components are passed straight to the uploader, so the
 * uploader decides what refreshes after an upload. Accepted extensions start as csv, xml, json and
 * cbor and can be replaced later through setAcceptedFileExtensions.
 */
package fr.valnoren.boot.ui.form.data;

import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.command.RouteCommand;
import fr.valnoren.boot.ui.form.input.FileUploader;
import fr.valnoren.boot.ui.util.ComponentUpdater;
import fr.valnoren.boot.web.Urls;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DataImporter extends Component implements ComponentUpdater {
    public static final String DATA_FILE_FIELD_ID = "dataFile";
    /**
     * Server-side path of the data file field: the entry keyed by DATA_FILE_FIELD_ID in
     * unboundFieldMap, since the uploader is built with an id and no bound field path.
     */
    public static final String SERVER_DATA_FILE_FIELD_ID = "unboundFieldMap['" + DATA_FILE_FIELD_ID + "']";
    public static final String IMPORT_ROUTE = "/import";
    /**
     * Request parameter holding the id of the importer, which the import route requires.
     */
    public static final String SOURCE_PARAMETER_NAME = "source";
    public static final List<String> DEFAULT_ACCEPTED_FILE_EXTENSIONS = List.of("csv", "xml", "json", "cbor");

    private final FileUploader fileUploader;

    /**
     * Target of the upload form: IMPORT_ROUTE with this importer's id as source.
     */
    private final Command importCommand;

    @Override
    public List<String> getUpdatedComponentIds() {
        return fileUploader.getUpdatedComponentIds();
    }

    public void setAcceptedFileExtensions(Iterable<String> fileExtensions) {
        fileUploader.setAcceptedFileExtensions(fileExtensions);
    }

    public DataImporter() {
        fileUploader = new FileUploader(DATA_FILE_FIELD_ID, null);
        fileUploader.setUploadButtonIconSource("/images/icons/upload.svg");
        setAcceptedFileExtensions(DEFAULT_ACCEPTED_FILE_EXTENSIONS);
        // The id is read once here, so the route keeps the id the component has at construction
        // time.
        importCommand = new RouteCommand(Urls.appendQueryParameter(IMPORT_ROUTE, SOURCE_PARAMETER_NAME, getId()), true);
        setTooltip(getCommandMessageSource().getMessage("import"));
    }

    @Override
    public void registerUpdatedComponents(List<? extends Component> components) {
        fileUploader.registerUpdatedComponents(components);
    }
}
