/*
 * Groups the checked exceptions and the client and service contracts for remote tasks into one
 * holder that cannot be instantiated. Client runs a named task with varargs parameters and hands
 * back a CompletableFuture. ReportingClient adds a submit call and begin and end reporting calls.
 * Service offers the same three calls, but takes the parameters as one String and identifies the
 * finished task by a String id instead of an Object. Both top-level contracts are data services
 * over RemoteTask that fail with TaskManager.Exception.
 */
package fr.valnoren.boot.enterprise.processing;

import fr.valnoren.boot.data.DataService;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.web.http.HttpResponseStatus;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The private constructor keeps the class a pure namespace, so nothing creates instances of it.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class TaskManager {

	/**
	 * Inside this class an unqualified Exception means this nested type, not java.lang.Exception,
	 * which is why the subclasses and throws clauses name TaskManager.Exception.
	 */
	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = -4807363539164253L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}

		public Exception(String message) {
			super(message);
		}
	}

	/**
	 * The annotation ties this failure to HTTP status 404, and the message quotes the missing uid.
	 */
	@HttpResponseStatus(code = 404)
	public static class TaskNotFoundException extends TaskManager.Exception {

		private static final long serialVersionUID = -4807363539164253L;

		public TaskNotFoundException(String uid) {
			super("Unable to find task with uid \"" + uid + "\".");
		}
	}

	/**
	 * Tagged with HTTP status 417; one constructor builds the message from a UUID, the other takes
	 * a ready message.
	 */
	@HttpResponseStatus(code = 417)
	public static class TaskAlreadyRunningException extends TaskManager.Exception {

		private static final long serialVersionUID = -4807363539164253L;

		public TaskAlreadyRunningException(UUID uid) {
			super("Task with uid \"" + uid + "\" is already running.");
		}

		public TaskAlreadyRunningException(String message) {
			super(message);
		}
	}

	public interface Client extends DataService<RemoteTask, TaskManager.Exception> {

		<T> CompletableFuture<T> executeTaskAsync(String domainId, String userId, String operationId, String taskName, Object... parameters)
				throws TaskManager.Exception;
	}

	public interface ReportingClient extends TaskManager.Client {

		String submitTask(String domainId, String userId, String operationId,
				String taskName, Object... parameters)
				throws TaskManager.Exception;

		boolean beginTaskReporting(String domainId, String taskId)
				throws TaskManager.Exception;

		boolean endTaskReporting(String domainId, Object task, ExecutionStatus status,
				String successResult, String exceptionMessage)
				throws TaskManager.Exception;
	}

	public interface Service extends DataService<RemoteTask, TaskManager.Exception> {

		String submitTask(String domainId, String userId, String operationId,
				String taskName, String taskParameters)
				throws TaskManager.Exception;

		boolean beginTaskReporting(String domainId, String taskId)
				throws TaskManager.Exception;

		boolean endTaskReporting(String domainId, String taskId, ExecutionStatus status,
				String successResult, String exceptionMessage)
				throws TaskManager.Exception;
	}
}
