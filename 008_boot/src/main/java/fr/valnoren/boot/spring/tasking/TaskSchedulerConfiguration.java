package fr.valnoren.boot.spring.tasking;

import static fr.valnoren.boot.tasking.ExecutionStatus.FAILURE;
import static fr.valnoren.boot.tasking.ExecutionStatus.RUNNING;
import static fr.valnoren.boot.tasking.ExecutionStatus.SUCCESS;
import static lombok.AccessLevel.PRIVATE;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.time.Duration;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * <p>
 * A {@linkplain Configuration configuration} which runs a set of tasks according to a
 * {@linkplain TaskScheduler scheduler} and updates their execution status
 * metadata.
 * </p>
 *
 * <p>
 * Tasks configuration is described hereunder, via a YAML file: <blockquote><pre>
 * task:
 *   enabled: true
 *   registration:
 *     <em>taskId</em>:
 *       enabled: true
 *       delay: 5s
 *       period: 5s
 *     ...
 * </pre></blockquote>
 *
 * <p>
 * Each {@code taskId} identified task is configured to delay its start of 5 seconds and then run periodically every
 * 5 seconds once started.
 * </p>
 */
@Configuration
@ConfigurationProperties("task")
@FieldDefaults(level = PRIVATE)
@RequiredArgsConstructor
@ToString
@EqualsAndHashCode
@Getter
@Setter
@Slf4j
public class TaskSchedulerConfiguration {

	/**
	 * Instantiates a thread-pool task scheduler bean.
	 *
	 * @return The task scheduler bean.
	 */
	@Bean
	public TaskScheduler taskScheduler() {
		final var taskScheduler = new ThreadPoolTaskScheduler();
		// Five threads cap how many task runs can overlap. A run that comes due while all five are
		// busy waits in the executor queue for a free thread.
		taskScheduler.setPoolSize(5);
		taskScheduler.setThreadNamePrefix("ThreadPoolTaskScheduler");
		return taskScheduler;
	}

	/**
	 * Reacts to Spring boot's {@code ApplicationReadyEvent} event.
	 */
	@EventListener(ApplicationReadyEvent.class)
	protected void onReady() {
		// Scheduling starts only once the application is ready, so the task beans fetched through
		// Component by name already exist.
		runTasks();
	}

	/**
	 * Runs the configured task(s).
	 */
	protected void runTasks() {
		// enabled defaults to true. Disabling it skips every registration, so no task gets an id
		// or a creation date.
		if (!enabled) {
			log.info("Task scheduling disabled.");
		} else if (registration == null) {
			log.info("No task registered.");
		} else {
			final var scheduler = Component.get(TaskScheduler.class);

			for (final var e : registration.entrySet()) {
				final var r = e.getValue();
				// The map key always overwrites any id given in the registration itself.
				r.setId(e.getKey());

				// The bean name is the key plus "Task", e.g. key "cleanup" gives bean
				// "cleanupTask". A bean that is not a ScheduledTask throws ClassCastException and
				// ends the loop for the remaining entries.
				final var task = (ScheduledTask) Component.get(r.getId() + "Task");
				task.setId(r.getId());
				// Set even for disabled registrations.
				task.setCreatedAt(LocalDateTime.now());

				// Registration.enabled is a primitive defaulting to false, so each entry must set
				// enabled: true to be scheduled.
				if (!r.isEnabled()) {
					log.info("[{}] Task scheduling disabled.", task.getId());
				} else {
					// Per-task values win over the defaults, and both may be null.
					final var delay = r.getDelay() != null ? r.getDelay() : defaultDelay;
					final var period = r.getPeriod() != null ? r.getPeriod() : defaultPeriod;
					var startTime = new Date().toInstant();
					// A null delay means start now. A 5s delay means start 5000 ms after now.
					if (delay != null)
						startTime = startTime.plusMillis(delay.toMilliseconds());

					log.info("[{}] Task scheduled (delay: {}, period: {}).", task.getId(), delay, period);
					// With a period the task repeats at a fixed rate from startTime; otherwise it
					// runs once. A run longer than the period delays the next one rather than
					// overlapping it.
					if (period != null)
						scheduler.scheduleAtFixedRate(() -> runTask(task), startTime, java.time.Duration.ofMillis(period.toMilliseconds()));
					else
						scheduler.schedule(() -> runTask(task), startTime);
				}
			}
		}
	}

	/**
	 * Runs given task and updates its status.
	 *
	 * @param task The {@linkplain ScheduledTask task} to run.
	 */
	protected void runTask(final ScheduledTask task) {
		final var taskId = task.getId();

		// Catching Throwable keeps failures from reaching the scheduler, where an escaped
		// exception would cancel all later fixed-rate runs.
		try {
			task.setStartedAt(LocalDateTime.now());
			task.setStatus(RUNNING);
			log.info("[{}] Task running.", taskId);

			// The same instance is reused on every run, so each run replaces the status and
			// result. An errorMessage from an earlier failure stays set after a later success.
			task.setResult(task.execute());

			task.setStatus(SUCCESS);
			log.info("[{}] Task succeeded (result: {}).", taskId, task.getResult());
		} catch (final Throwable th) {
			task.setStatus(FAILURE);
			// May be null when the throwable carries no message.
			task.setErrorMessage(th.getMessage());
			log.warn("[{}] Task failed (error: {}).", taskId, task.getErrorMessage());
		} finally {
			// Runs on both outcomes, so endedAt is always at or after startedAt.
			task.setEndedAt(LocalDateTime.now());
		}
	}

	/**
	 * Indicates that this {@link Configuration} is enabled.
	 */
	boolean enabled = true;
	/**
	 * The default task start delay.
	 */
	Duration defaultDelay;
	/**
	 * The default task period.
	 */
	Duration defaultPeriod;
	/**
	 * The task registration.
	 */
	Map<String, Registration> registration;

	/**
	 * <p>
	 * A {@linkplain ScheduledTask task} registration.
	 * </p>
	 */
	@FieldDefaults(level = PRIVATE)
	@NoArgsConstructor
	@Getter
	@EqualsAndHashCode
	@ToString
	@Setter
	public static final class Registration implements Identifiable {

		/**
		 * The task ID.
		 */
		String id;
		/**
		 * Indicates that the task is enabled.
		 */
		boolean enabled;
		/**
		 * An optional start delay.
		 */
		Duration delay;
		/**
		 * An optional period to repeat task execution.
		 */
		Duration period;
	}
}
