/*
 * Handles a POST of the import form by reading the first non-empty uploaded file into a stream of
 * items and passing it to onImport inside a DataImport. The file extension selects the
 * ObjectReader, and the item type is resolved at runtime from the implementation's onImport
 * signature. The outcome is posted on the event bus as a success or failure CommandExecutionEvent
 * named "import". Whatever the outcome, the request is then handed to changeRouteMethod as a GET
 * on the URI without its "/import" suffix.
 */
package fr.valnoren.boot.mvc.controller.support;

import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.mvc.Controller;
import fr.valnoren.boot.mvc.event.CommandExecutionEvent;
import fr.valnoren.boot.serialization.CsvSerializer;
import fr.valnoren.boot.serialization.ObjectReader;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.ui.data.DataImport;
import fr.valnoren.boot.ui.form.data.FileInfo;
import fr.valnoren.boot.web.http.HttpClient;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.core.GenericTypeResolver;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

public interface DataImportSupport<T> extends Controller {

	/**
	 * The extension must match exactly, so only "csv" is accepted; "CSV" or "txt" throws
	 * UnsupportedOperationException, and null is rejected by Lombok's check.
	 */
	default ObjectReader getImportObjectReader(@NonNull String fileExtension) {
		switch (fileExtension) {
			case "csv":
				return new CsvSerializer();
			default:
				throw new UnsupportedOperationException("No serializer found for file extension \"" + fileExtension + "\".");
		}
	}

	@SuppressWarnings("unchecked")
	default Stream<T> createImportStream(InputStream inputStream, ObjectReader objectReader) throws IOException {
		try {
			// Resolve the item type from the generic parameter of onImport(DataImport<T>)
			Method onImportMethod = getClass().getMethod("onImport", DataImport.class);
			// Resolves T against the runtime class: a controller implementing
			// DataImportSupport<User> yields User.class. The cast assumes that T resolves to a
			// plain class.
			Class<?> type = (Class<?>) GenericTypeResolver.resolveType(((ParameterizedType) onImportMethod.getGenericParameterTypes()[0]).getActualTypeArguments()[0], getClass());
			// The target type is Stream<type>, so the reader knows which element class to build.
			return (Stream<T>) objectReader.readObject(inputStream, ResolvableType.forClassWithGenerics(Stream.class, type).getType());
		} catch (NoSuchMethodException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@PostMapping("/import")
	default void importRoute(
			@RequestParam("source") String source,
			@RequestParam("unboundFieldMap['dataFile']") List<HttpClient.FilePart> dataFiles,
			HttpServletRequest request,
			HttpServletResponse response
	) throws ServletException, IOException {
		// Only the first non-empty part is imported; if every part is empty, neither onImport nor
		// any event runs, but the route change below still happens.
		dataFiles.stream().filter(file -> !file.isEmpty()).findFirst().ifPresent(dataFile -> {
			FileInfo fileInfo = new FileInfo(dataFile.getOriginalFileName(), dataFile.getContentType(), dataFile.getSize());
			// The upload stream is closed as soon as onImport returns, so any reading of the item
			// stream has to happen inside onImport.
			try (InputStream inputStream = dataFile.getInputStream()) {
				// An unsupported extension throws here, inside the try, so it is reported as a
				// FAILURE event rather than escaping the request.
				ObjectReader serializer = getImportObjectReader(FilePaths.getExtension(fileInfo.getName()));
				onImport(new DataImport<>(source, fileInfo, createImportStream(inputStream,serializer)));
				getEventBus().postEvent(new CommandExecutionEvent("import", ExecutionStatus.SUCCESS), request);
			} catch (Exception ex) {
				ex.printStackTrace();
				getEventBus().postEvent(new CommandExecutionEvent("import", ExecutionStatus.FAILURE, ex.getLocalizedMessage()), request);
			}
		});
		// The wrapper changes only the URI, so the GET handling targets the parent route, e.g.
		// "/users".
		HttpServletRequestWrapper modifiedRequest = new HttpServletRequestWrapper(request) {
			@Override
			public String getRequestURI() {
				String path = super.getRequestURI();
				// Removes the trailing "/import", e.g. "/users/import" becomes "/users".
				return path.endsWith("/import") ? path.substring(0, path.length() - "/import".length()) : path;
			}
		};
		changeRouteMethod(modifiedRequest, response, HttpMethod.GET);
	}

	void onImport(DataImport<T> dataImport) throws Exception;
}
