/*
 * Tests data export and import. An export serializes the items of a stream supplier as CSV into
 * its output stream, and an import exposes the stream it was given. The exporter and importer
 * components build links that carry their own id as the source parameter. The second test
 * registers a mocked WebContext after install, because those links are derived from the current
 * request.
 */
package fr.valnoren.boot.ui.data;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import fr.valnoren.boot.serialization.CsvSerializer;
import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.data.DataTableTest.Item;
import fr.valnoren.boot.ui.button.Hyperlink;
import fr.valnoren.boot.ui.form.data.DataExporter;
import fr.valnoren.boot.ui.form.data.DataImporter;
import fr.valnoren.boot.ui.form.data.FileInfo;
import fr.valnoren.boot.web.WebContext;

import java.io.ByteArrayOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class DataExportImportTest {

	@Test
	void exportWritesTheItemsOfItsSource() {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// A size of -1 marks the file size as unknown, as FileInfo allows.
		final DataExport<Item> export = new DataExport<>("orders", new FileInfo("export.csv", "text/csv", -1), new CsvSerializer(), output);

		export.run(() -> Stream.of(new Item("1", "a"), new Item("2", "b")));

		// Ignoring newlines, the expected text is the header id,name followed by the rows 1,a and
		// 2,b.
		assertThat(output.toString()).isEqualToIgnoringNewLines("id,name1,a2,b");
		// The import reuses the export's FileInfo and hands back the stream it was built with.
		assertThat(new DataImport<>("orders", export.getFileInfo(), Stream.of("c")).stream()).containsExactly("c");
	}

	@Test
	void exporterAndImporterSendTheirIdAsSource() {
		final WebContext webContext = mock(WebContext.class);
		final WebContext.Request request = mock(WebContext.Request.class);
		when(webContext.getRequest()).thenReturn(request);
		// With servlet path /orders and URI /app/orders/list, the expected links are
		// /app/orders/export and /app/orders/import, so the URI is kept up to the servlet path and
		// the action is appended.
		when(request.getServletPath()).thenReturn("/orders");
		when(request.getURI()).thenReturn("/app/orders/list");
		UiTestComponents.register(UiTestComponents.install(), "webContext", WebContext.class, webContext);

		final DataExporter exporter = new DataExporter();
		final DataImporter importer = new DataImporter();

		assertThat(((Hyperlink) exporter.getExportButton()).getCommand().toLink()).isEqualTo("/app/orders/export?source=" + exporter.getId());
		assertThat(importer.getImportCommand().toLink()).isEqualTo("/app/orders/import?source=" + importer.getId());
		// The file uploader must be bound to the field named by SERVER_DATA_FILE_FIELD_ID.
		assertThat(importer.getFileUploader().getBoundFieldPath()).isEqualTo(DataImporter.SERVER_DATA_FILE_FIELD_ID);
	}
}
