package fr.valnoren.boot.mvc.controller.support;

import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.mvc.Controller;
import fr.valnoren.boot.serialization.CsvSerializer;
import fr.valnoren.boot.serialization.ObjectWriter;
import fr.valnoren.boot.ui.data.DataExport;
import fr.valnoren.boot.ui.form.data.FileInfo;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.http.ContentDisposition;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Add this interface to a {@link Controller} in order to handle the GET {@code /export} URL.
 * The implementation can override the defaults methods defined here for modifying the default process.
 *
 * @param <T> the type of the item being exported
 */
public interface DataExportSupport<T> extends Controller {

	/**
	 * The default file name.
	 */
	String DEFAULT_FILE_NAME = "export.csv";

	/**
	 * Returns the name of the exported file. The default implementation
	 * returns the value {@link #DEFAULT_FILE_NAME}.
	 *
	 * @return the name of the exported file
	 */
	default String getExportFileName() {
		// Subclasses override this to change both the download name and, through the extension,
		// the MIME type and the serializer.
		return DEFAULT_FILE_NAME;
	}

	/**
	 * Returns the MIME type of the exported file. The default implementation
	 * returns the result of a probe using {@link java.nio.file.Files#probeContentType(java.nio.file.Path)}.
	 *
	 * @return the MIME type of the exported file.
	 * @throws IllegalStateException if the MIME type cannot be found in an underlying file system
	 */
	default String getExportMimeType() {
		try {
			// Only the bare file name is probed, so no file has to exist; Files.probeContentType
			// may return null when the type cannot be determined.
			return Files.probeContentType(Paths.get(getExportFileName()));
		} catch (IOException ex) {
			// Wrapped as unchecked so callers such as exportRoute need no extra handling for this
			// probe.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Returns the writer of the exported data from the name of the exported file. The default implementation
	 * looks at the extension of the file name, and returns the built-in serializer found or throws an
	 * exception if none was found.
	 * The built-in serializers are: {@link CsvSerializer}.
	 *
	 * @return the writer of the exported data
	 * @throws UnsupportedOperationException if no built-in serializer was found
	 */
	default ObjectWriter getExportObjectWriter() {
		// The extension picks the serializer, e.g. "export.csv" gives "csv".
		String extension = FilePaths.getExtension(getExportFileName());
		switch (extension) {
			// Matched exactly and case-sensitively, so "export.CSV" is rejected.
			case "csv":
				return new CsvSerializer();
			default:
				throw new UnsupportedOperationException("No serializer found for file extension \"" + extension + "\".");
		}
	}

	/**
	 * Handles the {@code /export} URL.
	 *
	 * @param source the data source of the component that pressed the button
	 * @param response the current response
	 * @throws Exception if any error occurs
	 */
	@GetMapping("/export")
	default void exportRoute(@RequestParam("source") String source, HttpServletResponse response) throws Exception {
		// The size is -1 because the length is unknown until onExport has written the data.
		FileInfo fileInfo = new FileInfo(getExportFileName(), getExportMimeType(), -1L);
		// Resolved before the output stream is opened, so an unsupported extension fails before
		// any body is written.
		ObjectWriter objectWriter = getExportObjectWriter();
		// The stream is closed once onExport returns, so all data must be written inside onExport.
		try (ServletOutputStream outputStream = response.getOutputStream()) {
			// Headers are set before onExport writes, since headers set after the response is
			// committed are ignored.
			response.setHeader("Content-Disposition",
					ContentDisposition.builder("attachment")
							.filename(fileInfo.getName())
							.build()
							.toString());
			response.setContentType(fileInfo.getMimeType());
			onExport(new DataExport<>(source, fileInfo, objectWriter, outputStream));
		}
	}

	/**
	 * Called whenever a {@link DataExport} was initiated from the {@code /export} URL.
	 *
	 * @param dataExport the initiated data export
	 * @throws Exception if any error occurs during the event
	 */
	void onExport(DataExport<T> dataExport) throws Exception;
}
