/*
 * Tests FileSystemStorage in a JUnit temporary folder, where blob ids are resolved as file names
 * under the storage folder. The subfolder b is not created by the tests themselves. Ids that
 * resolve outside or onto the folder are refused with BlobStorage.Exception.
 */
package fr.valnoren.boot.spring.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.spring.service.BlobStorage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S3: blob storage in a folder.
 */
class FileSystemStorageTest {

    @TempDir
    Path folder;

    @Test
    void storesReadsAndDeletesBlobs() throws IOException {
        final var storage = new FileSystemStorage(folder.resolve("b"));
        final var id = storage.reserveBlobId("a", ".txt");
        try (var out = storage.createBlobOutputStream(id)) {
            out.write("hi".getBytes(StandardCharsets.UTF_8));
        }
        // Size is counted in bytes, and hi is 2 bytes in UTF-8.
        assertThat(storage.getBlobSize(id)).isEqualTo(2);
        try (var in = storage.createBlobInputStream(id)) {
            assertThat(new String(in.readAllBytes(), StandardCharsets.UTF_8)).isEqualTo("hi");
        }
        storage.deleteBlob(id);
        // After deletion no file remains under the id's path.
        assertThat(Files.exists(folder.resolve("b").resolve(id))).isFalse();
    }

    @Test
    void rejectsIdsOutsideTheFolder() throws IOException {
        final var storage = new FileSystemStorage(folder.resolve("b"));
        // ../x would resolve outside the folder, so it is refused with a message naming the id.
        assertThatThrownBy(() -> storage.createBlobInputStream("../x")).isInstanceOf(BlobStorage.Exception.class)
                .hasMessage("Invalid file id: ../x");
        // A dot resolves to the folder itself and is refused as well.
        assertThatThrownBy(() -> storage.getBlobSize(".")).isInstanceOf(BlobStorage.Exception.class);
    }

    @Test
    void namesTheOutputStreamWhenItCannotBeOpened() throws IOException {
        final var storage = new FileSystemStorage(folder);
        // A directory named d sits where the blob file would go, so opening the output stream
        // fails and is reported with a fixed message.
        Files.createDirectories(folder.resolve("d"));
        assertThatThrownBy(() -> storage.createBlobOutputStream("d")).isInstanceOf(BlobStorage.Exception.class)
                .hasMessage("Unable to create file output stream.");
    }
}
