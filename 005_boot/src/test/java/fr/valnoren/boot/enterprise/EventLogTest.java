/*
 * Checks that an ApplicationEventLogManager sends an ERROR event to the event log stub but leaves
 * a DEBUG event unsent. It also checks that the sent event carries the raw message template, the
 * application and the environment.
 */
package fr.valnoren.boot.enterprise;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.enterprise.logging.ApplicationEventLogManager;
import fr.valnoren.boot.enterprise.logging.EventLog;
import fr.valnoren.boot.stubs.EnterpriseServicesStub;

import java.util.Map;

import org.junit.jupiter.api.Test;

class EventLogTest {
    @Test
    void errorEventsReachTheRemoteLogAndDebugOnesStayLocal() throws Exception {
        EnterpriseStandIns.init();
        var events = EnterpriseStandIns.get(EnterpriseServicesStub.class).getEvents();
        var eventLogManager = new ApplicationEventLogManager(Branch.VALNOREN, Application.MARCO, () -> "test");

        eventLogManager.log(EventLog.Level.DEBUG, "ctx", "jo", "export", null, null, null, "not sent");
        eventLogManager.log(EventLog.Level.ERROR, "ctx", "jo", "export", null, null, null, Map.of("file", "a.csv"), "${file} failed");

        // The event reaches the stub later, so the test polls for the first event up to 50 times
        // at 100 ms, about five seconds in all.
        for (int i = 0; i < 50 && events.isEmpty(); ++i)
            Thread.sleep(100);
        assertThat(events).hasSize(1);
        // The message is stored unexpanded: the ${file} placeholder is not replaced by a.csv.
        assertThat(events.get(0).get("message").asText()).isEqualTo("${file} failed");
        assertThat(events.get(0).get("application").asText()).isEqualTo("MARCO");
        assertThat(events.get(0).get("environment").asText()).isEqualTo("test");
    }
}
