/*
 * Lets a Spring MultipartFile be used where the HTTP client expects a FilePart. Each method
 * forwards to the matching MultipartFile method with no copying or caching, so the input stream
 * reads the upload itself.
 */
package fr.valnoren.boot.spring.web;

import fr.valnoren.boot.web.http.HttpClient;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.multipart.MultipartFile;

/**
 * A Spring multipart file seen as the application's file part.
 */
@RequiredArgsConstructor
public class SpringHttpFilePartAdapter implements HttpClient.FilePart {

	@NonNull
	private final MultipartFile delegate;

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public String getOriginalFileName() {
		return delegate.getOriginalFilename();
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	@Override
	public long getSize() {
		return delegate.getSize();
	}

	@Override
	public String getContentType() {
		return delegate.getContentType();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return delegate.getInputStream();
	}
}
