/*
 * Scheduled task whose each run saves a new operation result, with a random UUID as id, the source
 * heartbeat and the current instant, through the history service, and returns what that save
 * returns as the task's result.
 */
package fr.valnoren.boot.app;

import fr.valnoren.boot.spring.service.rest.RestOperationHistoryService;
import fr.valnoren.boot.spring.tasking.ScheduledTask;
import fr.valnoren.boot.util.OperationResult;

import java.time.Instant;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Records each run in the operation history under the source "heartbeat"; scheduled through
 * {@code task.registration.heartbeat.*}.
 */
@Component("heartbeatTask")
@RequiredArgsConstructor
public class HeartbeatTask extends ScheduledTask {

    public static final String SOURCE = "heartbeat";

    private final RestOperationHistoryService operationHistoryService;

    @Override
    public Object execute() {
        // Tests read this return value as the id of the saved entry.
        return operationHistoryService.saveOperationResult(new OperationResult(UUID.randomUUID().toString(), SOURCE, Instant.now()));
    }
}
