/*
 * Manages a zip of documents together with a base directory, derived from the zip path without its
 * extension, that holds the unpacked files. Listing documents first unpacks the zip if the
 * directory is absent, then reads DocumentInfo entries from the JSON manifest.json. Packing
 * rewrites the zip from that directory, entry by entry in manifest order, optionally adding the
 * manifest and deleting the directory. Manifest streams use the directory copy when the directory
 * exists and otherwise the entry inside the zip. Subclasses can change file names, entry names and
 * how each entry is copied.
 */
package fr.valnoren.boot.enterprise.dms;

import fr.valnoren.boot.enterprise.dms.manifest.JsonManifest;
import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.serialization.ObjectWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
public class DocumentArchive {
    public static final String EXTENSION = "zip";

    public static final String DEFAULT_FILE_NAME = FilePaths.createName("documents", EXTENSION);

    public static final String MIME_TYPE = "application/zip";

    private static final JsonSerializer JSON_SERIALIZER =
        new JsonSerializer(true, ObjectWriter.ValueInclusion.DEFAULT);

    public interface Manifest {
        String FILE_NAME = "manifest.json";

        String DEFAULT_VERSION = "1.0";

        Map<String, Object> getPropertyMap();

        List<DocumentInfo> getDocumentInfos();
    }

    @NonNull
    private final Path path;

    @NonNull
    private final Path basePath;

    /**
     * When false, pack leaves manifest.json out of the zip, though the directory still holds it.
     */
    @Setter
    private boolean includeManifest = true;

    /**
     * Checks only the zip file, so an archive can be packed and unpacked at the same time.
     */
    public boolean isPacked() {
        return Files.exists(path);
    }

    public boolean isUnpacked() {
        return Files.isDirectory(basePath);
    }

    public DocumentArchive(@NonNull Path path) {
        this.path = path;
        this.basePath = Paths.get(FilePaths.getWithoutExtension(path));
    }

    public List<DocumentInfo> getDocumentInfos()
        throws IOException {
        // Unpacking first means the manifest is read from the directory; this needs the zip to
        // exist when the directory doesn't.
        if (!isUnpacked()) {
            unpack();
        }

        return readManifest().getDocumentInfos();
    }

    public Path getDocumentPath(@NonNull DocumentInfo documentInfo) {
        String fileName = getDocumentFileName(documentInfo);
        // normalize collapses ".." segments, so an id such as "../x" resolves outside basePath and
        // is rejected by the check below.
        Path documentPath = basePath.resolve(fileName).normalize();

        // Documents must be located inside of the base directory.
        if (!documentPath.startsWith(basePath.normalize())) {
            throw new IllegalArgumentException("Invalid document file name \"" + fileName + "\".");
        }

        return documentPath;
    }

    protected String getDocumentFileName(@NonNull DocumentInfo documentInfo) {
        String extension = FilePaths.getExtension(documentInfo.getFileName());
        // Names the file by the document id and keeps the extension of the original file name: id
        // 42 with report.pdf gets the pdf extension. With no extension, the bare id is used.
        return extension != null ? FilePaths.createName(documentInfo.getId(), extension) : documentInfo.getId();
    }

    /**
     * Defaults to the file name, so unpack extracts each entry to exactly the path that
     * getDocumentPath later resolves.
     */
    protected String getDocumentEntryName(@NonNull DocumentInfo documentInfo) {
        return getDocumentFileName(documentInfo);
    }

    public Manifest readManifest()
        throws IOException {
        try (InputStream inputStream = newManifestInputStream()) {
            // Always deserializes into JsonManifest, whatever Manifest type was written.
            return JSON_SERIALIZER.readObject(inputStream, JsonManifest.class);
        }
    }

    protected InputStream newManifestInputStream()
        throws IOException {
        InputStream inputStream;

        if (isUnpacked()) {
            inputStream = Files.newInputStream(basePath.resolve(Paths.get(Manifest.FILE_NAME)));
        }
        else {
            // Skips entries until manifest.json is found, leaving the stream at that entry's data;
            // the caller closes it. If no entry matches, the stream is at its end and reads return
            // nothing.
            ZipInputStream zipInputStream = new ZipInputStream(Files.newInputStream(path));

            ZipEntry entry = null;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (Manifest.FILE_NAME.equals(entry.getName())) {
                    break;
                }

                zipInputStream.closeEntry();
            }

            inputStream = zipInputStream;
        }

        return inputStream;
    }

    public void writeManifest(@NonNull Manifest manifest)
        throws IOException {
        try (OutputStream outputStream = newManifestOutputStream()) {
            JSON_SERIALIZER.writeObject(outputStream, manifest);
        }
    }

    protected OutputStream newManifestOutputStream()
        throws IOException {
        OutputStream outputStream;

        if (isUnpacked()) {
            outputStream = Files.newOutputStream(basePath.resolve(Paths.get(Manifest.FILE_NAME)));
        }
        else {
            // Opening the zip path for output truncates it, so the zip then holds only
            // manifest.json.
            ZipOutputStream zipOutputStream = new ZipOutputStream(Files.newOutputStream(path));
            zipOutputStream.putNextEntry(new ZipEntry(Manifest.FILE_NAME));

            outputStream = zipOutputStream;
        }

        return outputStream;
    }

    protected void writeDocumentEntry(Path documentPath, OutputStream outputStream)
        throws IOException {
        IOStreams.transfer(Files.newInputStream(documentPath), outputStream, true, false);
    }

    public void unpack()
        throws IOException {
        if (isUnpacked()) {
            return;
        }

        // Fails if the parent directory of basePath does not exist.
        Files.createDirectory(basePath);

        try (ZipInputStream zipInputStream = new ZipInputStream(Files.newInputStream(path))) {
            ZipEntry entry = null;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Entries are written as named. A name with a subfolder needs that folder to exist
                // already, since only basePath is created.
                Path entryPath = basePath.resolve(Paths.get(entry.getName())).normalize();

                // Entries must not be written outside of the base directory.
                if (!entryPath.startsWith(basePath.normalize())) {
                    throw new IOException("Invalid archive entry \"" + entry.getName() + "\".");
                }

                IOStreams.transfer(
                    zipInputStream,
                    Files.newOutputStream(entryPath),
                    false,
                    true);
            }

            zipInputStream.closeEntry();
        }
    }

    protected void pack(@NonNull OutputStream outputStream)
        throws IOException {
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
            // Entries follow the manifest's order; files in the directory that the manifest
            // doesn't list are left out.
            for (DocumentInfo documentInfo : getDocumentInfos()) {
                ZipEntry zipEntry = new ZipEntry(getDocumentEntryName(documentInfo));
                zipOutputStream.putNextEntry(zipEntry);
                writeDocumentEntry(getDocumentPath(documentInfo), zipOutputStream);
                zipOutputStream.closeEntry();
            }

            if (includeManifest) {
                zipOutputStream.putNextEntry(new ZipEntry(Manifest.FILE_NAME));
                // The manifest goes through writeDocumentEntry like the documents, which lets
                // subclasses change how it is written.
                writeDocumentEntry(basePath.resolve(Paths.get(Manifest.FILE_NAME)), zipOutputStream);
                zipOutputStream.closeEntry();
            }
        }
    }

    public void pack(boolean deleteDirectory)
        throws IOException {
        // Must run before the zip is truncated below, because when no directory exists the zip is
        // the only source of the documents.
        unpack();
        // Closing the ZipOutputStream at the end of pack also closes this file stream.
        pack(Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING));

        if (deleteDirectory) {
            FilePaths.delete(basePath);
        }
    }
}
