/*
 * Checks that TaskSchedulerConfiguration.runTask, given a task whose execute throws, records on
 * the task the FAILURE status, the exception's message as error message, and an end time no
 * earlier than its start time.
 */
package fr.valnoren.boot.spring.tasking;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.tasking.ExecutionStatus;

import org.junit.jupiter.api.Test;

/**
 * S5: a run records the task's outcome.
 */
class TaskSchedulerConfigurationTest {

    @Test
    void failedRunKeepsStatusAndMessage() {
        final var task = new ScheduledTask() {
            @Override
            public Object execute() throws Exception {
                throw new IllegalStateException("down");
            }
        };
        // runTask must return normally here, so the thrown exception is caught and recorded on the
        // task rather than rethrown.
        new TaskSchedulerConfiguration().runTask(task);
        assertThat(task.getStatus()).isEqualTo(ExecutionStatus.FAILURE);
        assertThat(task.getErrorMessage()).isEqualTo("down");
        assertThat(task.getEndedAt()).isAfterOrEqualTo(task.getStartedAt());
    }
}
