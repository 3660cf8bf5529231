package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.enterprise.dms.DocumentArchive;
import fr.valnoren.boot.enterprise.dms.DocumentInfo;
import fr.valnoren.boot.enterprise.dms.EncryptedDocumentArchive;
import fr.valnoren.boot.enterprise.dms.manifest.JsonManifest;
import fr.valnoren.boot.security.crypto.SimpleCryptoProcessor;
import fr.valnoren.boot.security.crypto.StandardCryptoAlgorithm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentArchiveTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void init() {
        EnterpriseStandIns.init();
    }

    @Test
    void packsAndUnpacksAZipWithItsManifest() throws IOException {
        // The documents are written into a folder named like the zip without its extension, and
        // after packing they appear as zip entries.
        Files.createDirectory(dir.resolve("a"));
        Files.writeString(dir.resolve("a/d1.pdf"), "%PDF-1.4");
        var archive = new DocumentArchive(dir.resolve("a.zip"));
        archive.writeManifest(new JsonManifest(Map.of("owner", "jo"), List.of(new DocumentInfo("d1", "report.pdf"))));

        // After pack(true) the archive reports that it is not unpacked, so the second call can
        // only work from what the zip holds.
        archive.pack(true);
        // Packing again from the zip alone keeps its documents.
        archive.pack(true);

        // containsExactly also checks order: the document entry comes before manifest.json, and
        // the zip stores nothing else.
        assertThat(entries(dir.resolve("a.zip"))).containsExactly("d1.pdf", "manifest.json");
        assertThat(archive.isUnpacked()).isFalse();
        var documentInfo = archive.getDocumentInfos().get(0);
        assertThat(documentInfo).isEqualTo(new DocumentInfo("d1", "report.pdf"));
        assertThat(archive.readManifest().getPropertyMap()).containsEntry("owner", "jo");
        // The path returned for the document still has the written content, even though the
        // archive is packed.
        assertThat(archive.getDocumentPath(documentInfo)).hasContent("%PDF-1.4");
    }

    @Test
    void encryptedArchiveKeepsItsManifestSecret() throws IOException {
        // AES is used with a 128-bit key, and the same processor and key are reused to reopen the
        // archive.
        var cryptoProcessor = new SimpleCryptoProcessor(StandardCryptoAlgorithm.AES, 128);
        var key = cryptoProcessor.generateKey();
        Files.createDirectory(dir.resolve("e"));
        Files.writeString(dir.resolve("e/d1"), "secret");
        var archive = new EncryptedDocumentArchive(dir.resolve("e.zip"), cryptoProcessor, key);
        archive.writeManifest(new JsonManifest(List.of(new DocumentInfo("d1", "letter.txt"))));
        archive.pack(true);

        try (var zip = new ZipFile(dir.resolve("e.zip").toFile())) {
            // The raw manifest entry must not contain the file name in clear text, which shows
            // that the manifest is stored encrypted.
            assertThat(new String(zip.getInputStream(zip.getEntry("manifest.json")).readAllBytes())).doesNotContain("letter.txt");
        }
        var reopened = new EncryptedDocumentArchive(dir.resolve("e.zip"), cryptoProcessor, key);
        assertThat(reopened.getDocumentInfos()).containsExactly(new DocumentInfo("d1", "letter.txt"));
        assertThat(dir.resolve("e/d1")).hasContent("secret");
        // decrypt writes a plain zip whose manifest an ordinary DocumentArchive can read.
        reopened.decrypt(Files.newOutputStream(dir.resolve("plain.zip")));
        assertThat(new DocumentArchive(dir.resolve("plain.zip")).readManifest().getDocumentInfos()).containsExactly(new DocumentInfo("d1", "letter.txt"));
    }

    @Test
    void refusesAnEntryEscapingItsFolder() throws IOException {
        try (var zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("x.zip")))) {
            // An entry named "../evil.txt" would land outside the folder that the archive unpacks
            // into.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write(1);
        }

        assertThatThrownBy(() -> new DocumentArchive(dir.resolve("x.zip")).unpack()).isInstanceOf(IOException.class);
        // Refusing the entry is not enough: no file may have been written, since evil.txt would
        // sit directly in dir.
        assertThat(dir.resolve("evil.txt")).doesNotExist();
    }

    /**
     * Returns the entry names in the order the zip stores them, so that containsExactly can check
     * the order too.
     */
    private static List<String> entries(Path path) throws IOException {
        try (var zip = new ZipFile(path.toFile())) {
            var names = new ArrayList<String>();
            zip.stream().forEach(entry -> names.add(entry.getName()));
            return names;
        }
    }
}
