package fr.valnoren.boot.spring.tasking;

import static fr.valnoren.boot.tasking.ExecutionStatus.PENDING;

import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.tasking.Task;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * <p>
 * A base task to be scheduled i.e. the fields depicting its execution lifecycle - {@code createdAt},
 * {@code startedAt}, {@code endedAt}, {@code status} and {@code errorMessage} - are managed by the
 * {@linkplain TaskSchedulerConfiguration configuration object}.
 * </p>
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
public abstract class ScheduledTask implements Task, Identifiable {

	/**
	 * The task ID.
	 */
	String id;
	/**
	 * The task creation date-time.
	 */
	LocalDateTime createdAt;
	/**
	 * The task result (may be {@code null} if not executed or an error occurred).
	 */
	Object result;
	/**
	 * The task start date-time.
	 */
	LocalDateTime startedAt;
	/**
	 * The task end date-time.
	 */
	LocalDateTime endedAt;
	/**
	 * The task status.
	 */
	ExecutionStatus status = PENDING;
	/**
	 * The error message (may be {@code null} if no error occurred).
	 */
	String errorMessage;

	/**
	 * The {@linkplain ApplicationContext#getApplicationId() application} identifier.
	 *
	 * @return The application identifier.
	 */
	public String getApplicationId() {
		// Not a stored field: each call delegates to the static application context, so every task
		// reports the same identifier, and it is not one of the lifecycle fields the scheduler
		// sets.
		return ApplicationContext.getApplicationId();
	}

	/**
	 * Run the task logic.
	 *
	 * @return The value which will then be retrievable locally via {@link #getResult()}.
	 * @throws Exception Upon execution failure.
	 */
	public abstract Object execute() throws Exception;
}
