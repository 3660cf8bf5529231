/*
 * Integration tests that start the whole application on a random port, with the heartbeat period
 * set to one second so the scheduled task runs within the tests' wait. Routes are called over HTTP
 * through TestRestTemplate, while controllers and the task are injected to set up or read state
 * directly. The operation history is one repository for the whole context, so heartbeat entries
 * sit beside the ones tests add.
 */
package fr.valnoren.boot.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.valnoren.boot.app.json.Shape;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.cdi.ComponentManager;
import fr.valnoren.boot.cdi.ComponentManagerHolder;
import fr.valnoren.boot.cdi.ConfigurableComponentManager;
import fr.valnoren.boot.net.Proxy;
import fr.valnoren.boot.net.SimpleProxy;
import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.spring.web.http.HttpSessions;
import fr.valnoren.boot.spring.web.service.BlobService;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.text.Base64Encoder;
import fr.valnoren.boot.util.OperationResult;
import fr.valnoren.boot.util.Platform;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * The program started as BootApplication: S1 start, S3 blob route, S4 data and history routes, S5
 * scheduled task, S7 session settings.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "task.registration.heartbeat.period=1s")
class BootApplicationTest {

    /**
     * Has no bean annotation; it becomes a component only when componentManagerIsBackedBySpring
     * registers it by hand.
     */
    public static class Probe {
    }

    @Autowired
    TestRestTemplate rest;

    @LocalServerPort
    int port;

    @Autowired
    BlobController blobs;

    @Autowired
    OperationHistoryController history;

    @Autowired
    HeartbeatTask heartbeat;

    @Test
    void startsWithTheFrameworkConfiguration() {
        assertThat(Component.get(Platform.class)).isNotNull();
        assertThat(Component.get(Proxy.class)).isSameAs(SimpleProxy.DIRECT);
        assertThat(ApplicationContext.getApplicationId()).isEqualTo("valnoren-boot");
        // Exactly four properties are expected under boot.platform., and the unix profile must be
        // active.
        assertThat(ApplicationContext.findProperties(n -> n.startsWith("boot.platform."))).hasSize(4);
        assertThat(ApplicationContext.isActiveProfile("unix")).isTrue();
    }

    @Test
    void restObjectMapperKnowsTheScannedJsonTypes() throws Exception {
        final var objectMapper = Component.get("restObjectMapper", ObjectMapper.class);
        // The @type value circle must select the Shape.Circle subtype, so the mapper needs the
        // Shape subtypes registered.
        assertThat(objectMapper.readValue("{\"@type\":\"circle\"}", Shape.class)).isInstanceOf(Shape.Circle.class);
    }

    @Test
    void componentManagerIsBackedBySpring() {
        ((ConfigurableComponentManager) ComponentManagerHolder.getValue()).registerComponent(new Component<>(Probe.class, Probe::new, false, false));
        assertThat(Component.get(Probe.class)).isInstanceOf(Probe.class);
        assertThatThrownBy(() -> Component.get("nope")).isInstanceOf(ComponentManager.ComponentNotFoundException.class);
    }

    @Test
    void servesABlobNamedByItsToken() throws Exception {
        // The blob is written straight into the controller's storage, then fetched over HTTP with
        // a token built by Token.toString and URL-encoded for the query string.
        final var id = blobs.getStorage().reserveBlobId("a", ".txt");
        try (var out = blobs.getStorage().createBlobOutputStream(id)) {
            out.write("hi".getBytes(StandardCharsets.UTF_8));
        }
        final var token = new BlobService.Token(id, "a.txt", "text/plain", true).toString();
        final var response = rest.getForEntity(URI.create("http://localhost:" + port + "/blobs/serve?token="
                + URLEncoder.encode(token, StandardCharsets.UTF_8)), String.class);
        // Expected: status 200, body hi, and an attachment disposition named a.txt, the file name
        // carried by the token.
        assertThat(response.getStatusCode().value()).isEqualTo(200);
        assertThat(response.getBody()).isEqualTo("hi");
        assertThat(response.getHeaders().getContentDisposition().getFilename()).isEqualTo("a.txt");
        assertThat(response.getHeaders().getContentDisposition().isAttachment()).isTrue();

        // A token whose id climbs out of the storage folder through .. is answered with status
        // 500.
        final var outside = new BlobService.Token("../x", "x", "text/plain", true).toString();
        assertThat(rest.getForEntity(URI.create("http://localhost:" + port + "/blobs/serve?token="
                + URLEncoder.encode(outside, StandardCharsets.UTF_8)), String.class).getStatusCode().value()).isEqualTo(500);

        // The same token encoded by Base64Encoder.encodeObject instead of Token.toString is also
        // answered with 500.
        final var unsigned = new Base64Encoder().encodeObject(new BlobService.Token(id, "a.txt", "text/plain", true));
        assertThat(rest.getForEntity(URI.create("http://localhost:" + port + "/blobs/serve?token="
                + URLEncoder.encode(unsigned, StandardCharsets.UTF_8)), String.class).getStatusCode().value()).isEqualTo(500);
    }

    @Test
    void answersQueriesAndOperationHistory() {
        history.saveOperationResult(new OperationResult("op1", "import", Instant.now()));
        assertThat(rest.getForObject("/service/rest/operation-history/get-operation-result?id=op1", OperationResult.class).getSource()).isEqualTo("import");
        assertThat(rest.getForObject("/service/rest/operation-history/get-operation-results?source=import&skipCount=0&takeCount=10", OperationResult[].class))
                .extracting(OperationResult::getId).containsExactly("op1");
        // The query goes in as a URI template variable so its spaces and quotes are encoded; the
        // body must hold op1 and no heartbeat entry, so the where clause filters by source.
        final var result = rest.getForEntity("/service/rest/operation-history/execute-query?query={q}", String.class, "find where source = 'import'");
        assertThat(result.getStatusCode().value()).isEqualTo(200);
        assertThat(result.getBody()).contains("\"op1\"").doesNotContain("\"heartbeat\"");
    }

    @Test
    void heartbeatTaskRunsOnSchedule() throws InterruptedException {
        // Polls every 100 ms for at most 100 rounds, about ten seconds, until the heartbeat has
        // succeeded once.
        for (int i = 0; i < 100 && heartbeat.getStatus() != ExecutionStatus.SUCCESS; i++) {
            Thread.sleep(100);
        }
        assertThat(heartbeat.getStatus()).isEqualTo(ExecutionStatus.SUCCESS);
        // The task's result is the id returned by saveOperationResult, so looking it up finds the
        // heartbeat entry.
        assertThat(history.getOperationResult((String) heartbeat.getResult()).getSource()).isEqualTo(HeartbeatTask.SOURCE);
    }

    @Test
    void sessionHelpersFollowTheCookieSettings() {
        // Under the running configuration the cookie is named JSESSIONID and encodeId returns the
        // id unchanged, abc giving abc.
        assertThat(HttpSessions.getCookieName()).isEqualTo("JSESSIONID");
        assertThat(HttpSessions.encodeId("abc")).isEqualTo("abc");
    }
}
