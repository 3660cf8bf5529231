/*
 * Calls each enterprise service client against the stub servers that EnterpriseStandIns starts.
 * The tests check the normal replies, and also that service errors come back as each manager's own
 * exception type. Components are fetched from the registry by id and interface, while the document
 * vault client is built directly on the stub's URL.
 */
package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.dms.DocumentArchive;
import fr.valnoren.boot.enterprise.dms.DocumentInfo;
import fr.valnoren.boot.enterprise.dms.DocumentManager;
import fr.valnoren.boot.enterprise.processing.TaskManager;
import fr.valnoren.boot.enterprise.security.AccountManager;
import fr.valnoren.boot.enterprise.service.rest.RestDocumentVaultClient;
import fr.valnoren.boot.enterprise.signing.SignatureManager;
import fr.valnoren.boot.enterprise.versioning.VersionManager;
import fr.valnoren.boot.enterprise.web.UrlProxy;
import fr.valnoren.boot.stubs.DocumentVaultStub;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnterpriseClientsTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void init() {
        EnterpriseStandIns.init();
    }

    @Test
    void clientsReachTheEnterpriseServices() throws Exception {
        var taskManager = Component.get("taskManagerReportingClient", TaskManager.ReportingClient.class);
        // The trailing arguments 40 and 2 go to the task "sum", and the future's result of 42
        // shows that they were passed through and the result was returned.
        assertThat(taskManager.<Object>executeTaskAsync("marco", "valnoren", "jo", "sum", 40, 2).get()).isEqualTo(42);

        var documentManager = Component.get("documentManagerClient", DocumentManager.Client.class);
        Files.writeString(dir.resolve("note.txt"), "hello");
        // The document is fetched later as "note.txt", which is the file name of the uploaded
        // path.
        documentManager.uploadDocument(dir.resolve("note.txt").toString(), true);
        documentManager.downloadDocument("note.txt", dir.resolve("copy.txt").toString(), null, false, false);
        assertThat(dir.resolve("copy.txt")).hasContent("hello");

        // The vault client is created on the stub's base URL plus its REST base path, not through
        // the registry.
        var vault = new RestDocumentVaultClient(new URL(EnterpriseStandIns.get(DocumentVaultStub.class).getUrl() + DocumentVaultStub.BASE));
        // Storage takes three steps: begin with the entity and owner ids, upload files with their
        // own properties, then end. The end step returns the uid of the encrypted archive, which
        // must match the entity's first archive info.
        vault.beginDocumentStorage(Map.of("entityId", "tdr-1", "ownerId", "jo"));
        vault.uploadDocument(dir.resolve("note.txt").toString(), Map.of("kind", "note"));
        var archiveUid = vault.endDocumentStorage();
        var archiveInfo = vault.getEncryptedDocumentArchiveInfos("tdr-1").get(0);
        assertThat(archiveInfo.getUid()).hasToString(archiveUid);
        // With the flag set to true, the saved file opens as a plain DocumentArchive whose
        // manifest lists note.txt.
        vault.downloadDocumentArchive(archiveInfo, dir.resolve("archive.zip"), true);
        assertThat(new DocumentArchive(dir.resolve("archive.zip")).getDocumentInfos()).extracting(DocumentInfo::getFileName).containsExactly("note.txt");

        assertThat(Component.get("versionManagerClient", VersionManager.Client.class).getLastVersion(Branch.VALNOREN, Application.MARCO))
                .hasToString("2.4.1");
        assertThat(Component.get("accountManagerClient", AccountManager.Client.class).authenticate(Branch.VALNOREN, "C0042", "c0042-secret")
                .getName()).isEqualTo("Mairie de Valnoren");
        // UrlProxy is fetched by type and cast to its Client interface to reach proxify.
        var proxyUrl = ((UrlProxy.Client) Component.get(UrlProxy.class)).proxify(new URL("https://example.org/a"), 60000);
        // The proxied URL starts with the configured proxy service URL followed by /access/.
        assertThat(proxyUrl.toString()).startsWith(System.getProperty("boot.enterprise.service.urlProxy.url") + "/access/");
    }

    @Test
    void serviceErrorsComeBackAsTheManagersExceptions() throws Exception {
        var taskManager = Component.get("taskManagerReportingClient", TaskManager.ReportingClient.class);
        // An asynchronous task failure comes back through the future: get wraps it in an
        // ExecutionException with a TaskManager.Exception at the root.
        assertThatThrownBy(() -> taskManager.executeTaskAsync("marco", null, null, "unknown").get())
                .isInstanceOf(ExecutionException.class).hasRootCauseInstanceOf(TaskManager.Exception.class);
        assertThatThrownBy(() -> Component.get("documentManagerClient", DocumentManager.Client.class)
                .downloadDocument("missing.txt", dir.resolve("m").toString(), null, false, false))
                .isInstanceOf(DocumentManager.Exception.class);
        // The message names the application, so Branch.SIS with FORMS gives exactly "No version of
        // FORMS.".
        assertThatThrownBy(() -> Component.get("versionManagerClient", VersionManager.Client.class).getLastVersion(Branch.SIS, Application.FORMS))
                .isInstanceOf(VersionManager.Exception.class).hasMessage("No version of FORMS.");
        // An empty PDF file has no signature to verify, and the client reports this as
        // SignatureNotFoundException.
        assertThatThrownBy(() -> Component.get("signatureManagerClient", SignatureManager.Client.class)
                .verifySignature(Files.createFile(dir.resolve("empty.pdf")), null))
                .isInstanceOf(SignatureManager.SignatureNotFoundException.class);
    }
}
