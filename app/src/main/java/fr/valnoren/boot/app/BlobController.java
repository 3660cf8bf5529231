/*
 * REST controller that backs the BlobService routes it implements with a file-system storage
 * rooted at the folder from app.blob.path. It declares no handler of its own and hands the
 * interface only the storage, through the Lombok getter.
 */
package fr.valnoren.boot.app;

import fr.valnoren.boot.spring.service.BlobStorage;
import fr.valnoren.boot.spring.service.impl.FileSystemStorage;
import fr.valnoren.boot.spring.web.service.BlobService;

import java.io.IOException;
import java.nio.file.Path;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves the files of the blob folder (setting {@code app.blob.path}) on GET /blobs/serve?token=….
 */
@RestController
@RequestMapping("/blobs")
public class BlobController implements BlobService {

    @Getter
    private final BlobStorage storage;

    /**
     * The constructor declares IOException from creating the storage on the path, so a failure
     * there stops this bean from being built.
     */
    public BlobController(@Value("${app.blob.path}") Path path) throws IOException {
        storage = new FileSystemStorage(path);
    }
}
