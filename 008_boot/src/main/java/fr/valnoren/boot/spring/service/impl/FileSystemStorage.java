/*
 * Stores blobs as files under one base directory, where each id is a path relative to that
 * directory. The constructor ensures the directory exists. reserveBlobId creates an empty uniquely
 * named file and returns its relative name. Every other operation maps an id through
 * resolveBlobPath before touching the disk.
 */
package fr.valnoren.boot.spring.service.impl;

import fr.valnoren.boot.spring.service.BlobStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class FileSystemStorage implements BlobStorage {
	
	@Override
	public long getBlobSize(@NonNull String id) throws BlobStorage.Exception {
		Path path = resolveBlobPath(id);
		try {
			// A missing file makes Files.size fail, which is rethrown as BlobStorage.Exception.
			return Files.size(path);
		} catch (IOException ex) {
			throw new BlobStorage.Exception("Unable to get file size.", ex);
		}
	}
	
	private final Path basePath;
	
	public FileSystemStorage(@NonNull final Path basePath) throws IOException {
		this.basePath = basePath;
		
		// If the path exists as a regular file, createDirectories fails and the constructor
		// throws.
		if (!Files.exists(basePath) || !Files.isDirectory(basePath)) {
			Files.createDirectories(basePath);
		}
	}

	private Path resolveBlobPath(String id) throws BlobStorage.Exception {
		Path base = basePath.toAbsolutePath().normalize();
		Path path = base.resolve(id).normalize();
		// With base /data, "../etc/x" normalizes to /etc/x and is rejected. "" or "." resolve to
		// /data itself and are rejected. "a/../b" becomes /data/b and is accepted.
		if (!path.startsWith(base) || path.equals(base)) {
			throw new BlobStorage.Exception("Invalid file id: " + id);
		}
		return path;
	}

	@Override
	public String reserveBlobId(String prefix, String suffix) throws BlobStorage.Exception {
		try {
			// Creating the empty file holds the unique name. Relativizing leaves just prefix,
			// random part and suffix as the id.
			return basePath.relativize(Files.createTempFile(basePath, prefix, suffix)).toString();
		} catch (IOException ex) {
			throw new BlobStorage.Exception("Unable to create temp file.", ex);
		}
	}

	@Override
	public InputStream createBlobInputStream(@NonNull String id) throws BlobStorage.Exception {
		Path path = resolveBlobPath(id);
		try {
			return Files.newInputStream(path);
		} catch (IOException ex) {
			throw new BlobStorage.Exception("Unable to create file input stream.", ex);
		}
	}
	
	@Override
	public OutputStream createBlobOutputStream(@NonNull String id) throws BlobStorage.Exception {
		Path path = resolveBlobPath(id);
		try {
			// The options allow writing into a reserved empty file or replacing an existing blob's
			// content.
			return Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException ex) {
			throw new BlobStorage.Exception("Unable to create file output stream.", ex);
		}
	}

	@Override
	public void deleteBlob(@NonNull String id) throws BlobStorage.Exception {
		Path path = resolveBlobPath(id);
		try {
			// Deleting a missing id fails rather than being ignored.
			Files.delete(path);
		} catch (IOException ex) {
			throw new BlobStorage.Exception("Unable to delete file.", ex);
		}
	}
}
