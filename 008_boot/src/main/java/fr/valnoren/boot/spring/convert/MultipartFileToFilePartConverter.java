package fr.valnoren.boot.spring.convert;

import fr.valnoren.boot.convert.Converter;
import fr.valnoren.boot.spring.web.SpringHttpFilePartAdapter;
import fr.valnoren.boot.web.http.HttpClient;

import org.springframework.web.multipart.MultipartFile;

/**
 * Convertisseur de fichier de Spring vers un fichier vu par l'application.
 *
 */
public class MultipartFileToFilePartConverter implements Converter<MultipartFile, HttpClient.FilePart> {
	@Override
	public HttpClient.FilePart convert(final MultipartFile source) {
		// Null gives null rather than an adapter over null; each call builds a new adapter.
		return source != null ? new SpringHttpFilePartAdapter(source) : null;
	}
}
