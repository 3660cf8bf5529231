/*
 * Describes one file to upload: part name, optional file name, size, content type, and a supplier
 * that opens a new stream on each call. Constructors build it from bytes or a path, and the
 * shorter path forms default the file name and then the part name to "file".
 */
package fr.valnoren.boot.web.http;

import fr.valnoren.boot.functional.UnsafeSupplier;
import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.web.MimeTypes;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor
public class SimpleHttpFilePart implements HttpClient.FilePart
{
    @NonNull
    private final String name;
    
    private final String originalFileName;
    
    private final long size;
    
    private final String contentType;
    
    @NonNull
    private final UnsafeSupplier<InputStream, IOException> inputStreamSupplier;
    
    @Override
    public boolean isEmpty()
    {
        // Only size decides this, so a file whose length reads as 0, including a missing one,
        // counts as empty.
        return this.size == 0;
    }
    
    @Override
    public InputStream getInputStream() throws IOException
    {
        return this.inputStreamSupplier.get();
    }
    
    public SimpleHttpFilePart(String name, String fileName, String contentType, byte[] bytes)
    {
        this(name, fileName, bytes.length, contentType, () -> new ByteArrayInputStream(bytes));
    }
    
    public SimpleHttpFilePart(String name, String fileName, @NonNull Path path)
    {
        // Size and type are read once here, and type is null if probing fails; the file itself is
        // opened only when getInputStream is called.
        this(
            name,
            fileName,
            path.toFile().length(),
            MimeTypes.tryProbe(path).orElse(null),
            () -> new BufferedInputStream(Files.newInputStream(path)));
    }
    
    public SimpleHttpFilePart(String name, @NonNull Path path)
    {
        this(name, FilePaths.getName(path), path);
    }
    
    public SimpleHttpFilePart(@NonNull Path path)
    {
        this("file", path);
    }
}
