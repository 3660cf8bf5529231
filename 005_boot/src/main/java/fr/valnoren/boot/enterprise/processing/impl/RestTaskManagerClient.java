/*
 * Talks to a task manager web service over REST. It submits tasks as form parameters, queries
 * tasks with a formatted DataQuery, and reports when a task starts and ends. executeTaskAsync
 * submits a task, then polls executeQuery with a growing delay until the task reaches SUCCESS or
 * FAILURE. One shared jsonSerializer writes arguments and results, and it is attached to every
 * JsonTask that executeQuery returns so that getResult can read the result later. Error responses
 * are turned into TaskManager exceptions according to their HTTP status.
 */
package fr.valnoren.boot.enterprise.processing.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.data.DataQuery;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;
import fr.valnoren.boot.enterprise.processing.RemoteTask;
import fr.valnoren.boot.enterprise.processing.TaskManager;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.rest.RestWebClient;
import fr.valnoren.boot.web.rest.RestWebClientFactory;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.Data;
import lombok.NonNull;

/**
 * REST client for a task manager web service.
 */
public class RestTaskManagerClient implements TaskManager.ReportingClient {

	/**
	 * Data transfer object for a remote task.
	 */
	@Data
	public static class JsonTask implements RemoteTask {

		/** The UID. */
		private UUID uid;

		/** The create date. */
		private LocalDateTime createdAt;

		/** The application ID. */
		private String applicationId;

		/** The domain ID. */
		private String domainId;

		/** The user ID. */
		private String userId;

		/** The operation ID. */
		private String operationId;

		/** The JSON result. */
		private String jsonResult;

		/** The start date. */
		private LocalDateTime startedAt;

		/** The end date. */
		private LocalDateTime endedAt;

		/** The execution status. */
		private ExecutionStatus status;

		/** The error message. */
		private String errorMessage;

		/** The JSON serializer. */
		@JsonIgnore
		private JsonSerializer jsonSerializer;

		/**
		 * Reads jsonResult as a plain Object again on every call, and returns null when there is
		 * no stored result. Tasks from executeQuery always have a serializer attached; a JsonTask
		 * built any other way throws here until setJsonSerializer is called on it.
		 */
		@Override
		public Object getResult() {
			if (jsonSerializer == null)
				throw new IllegalStateException("No JSON deserializer provided.");

			try {
				return jsonResult != null ? jsonSerializer.fromString(jsonResult, Object.class) : null;
			} catch (IOException ex) {
				// The I/O failure is wrapped in an unchecked exception, so callers of getResult do
				// not have to handle a checked IOException.
				throw new IllegalStateException(ex);
			}
		}

	}

	/** The field ID for the task's status. */
	private static final String STATUS_FIELD_ID = "status";

	/** The minimum polling interval in milliseconds. */
	private static final long MINIMUM_POLLING_INTERVAL = 500L;

	/** The maximum polling interval in milliseconds. */
	private static final long MAXIMUM_POLLING_INTERVAL = 10000L;

	/** The underlying REST web client. */
	private final RestWebClient<TaskManager.Exception> client;

	/** A JSON serializer to read task executions. */
	private JsonSerializer jsonSerializer;

	/**
	 * Instantiates a new REST task manager client.
	 *
	 * @param serviceUrl
	 *            The URL of the web service to connect with.
	 */
	public RestTaskManagerClient(URL serviceUrl) {
		// Maps each error response to an exception type: 404 becomes TaskNotFoundException, 417
		// becomes TaskAlreadyRunningException, and any other code, such as 500, becomes the base
		// TaskManager.Exception carrying the server's message.
		this.client = Component.get(RestWebClientFactory.class).create(serviceUrl, (statusCode, message) -> {
			TaskManager.Exception e;

			switch (statusCode) {
			case 404:
				e = new TaskManager.TaskNotFoundException(message);
				break;

			case 417:
				e = new TaskManager.TaskAlreadyRunningException(message);
				break;

			default:
				e = new TaskManager.Exception(message);
				break;
			}

			return e;
		});

		// A default serializer is created here so that submitting and reporting work even if
		// setJsonSerializer is never called.
		this.jsonSerializer = new JsonSerializer();
	}

	/**
	 * Sends the query in its formatted text form as the single "query" parameter. The anonymous
	 * ParameterizedTypeReference keeps the generic type Result<JsonTask> so the response can be
	 * read into that type. Each task then gets this client's serializer attached before it is
	 * returned.
	 */
	public DataQuery.Result<RemoteTask> executeQuery(@NonNull DataQuery<RemoteTask> query) throws TaskManager.Exception {
		return this.client.get(
		        RestTaskManagerRoutes.EXECUTE_QUERY, MultiValueMap.of("query", query.format()),
		        new ParameterizedTypeReference<DataQuery.Result<JsonTask>>() {
		        }).map(task -> {
			        task.setJsonSerializer(this.jsonSerializer);
			        return task;
		        });
	}

	@Override
	public <T> CompletableFuture<T> executeTaskAsync(String applicationId, String domainId, String userId, String operationId, @NonNull Object... arguments)
	        throws TaskManager.Exception {
		// The submission runs on the calling thread, so a submission error is thrown by this
		// method itself instead of completing the future exceptionally.
		var uid = submitTask(applicationId, domainId, userId, operationId, arguments);

		// supplyAsync is called without an executor, so the polling loop blocks a thread of the
		// common ForkJoinPool until the task finishes.
		return CompletableFuture.supplyAsync(() -> {
			List<RemoteTask> results = null;
			var sleepTime = MINIMUM_POLLING_INTERVAL;

			while (true) {
				// Look for the task once it has either succeeded or failed.
				DataQuery<RemoteTask> query = DataQuery.<RemoteTask> builder().where(new LogicalExpression(new ComparisonExpression("uid", ComparisonOperator.EQUALS, UUID.fromString(uid)),
				        LogicalOperator.AND, new LogicalExpression(new ComparisonExpression(STATUS_FIELD_ID, ComparisonOperator.EQUALS, ExecutionStatus.SUCCESS), LogicalOperator.OR,
				                new ComparisonExpression(STATUS_FIELD_ID, ComparisonOperator.EQUALS, ExecutionStatus.FAILURE)))).take(1).build();

				try {
					results = executeQuery(query).getData();
					if (!results.isEmpty())
						break;

					// The delay is doubled before the first sleep, so the waits run 1000, 2000,
					// 4000, 8000 ms, then 10000 ms each time after that. A task that never
					// finishes is polled forever.
					sleepTime = Math.min(2 * sleepTime, MAXIMUM_POLLING_INTERVAL);
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw new Rethrowable(ex);
				} catch (TaskManager.Exception ex) {
					// Checked exceptions cannot leave the supplier directly, so they are wrapped
					// in Rethrowable to fail the future.
					throw new Rethrowable(ex);
				}
			}

			// The query asks for at most one task, and the loop only exits with a non-empty list,
			// so index 0 is always present here.
			var task = results.get(0);
			if (task.getStatus() == ExecutionStatus.FAILURE)
				throw new Rethrowable(new TaskManager.Exception(task.getErrorMessage()));

			// Because of type erasure the cast is not checked here; a wrong T only fails where the
			// caller uses the value.
			@SuppressWarnings("unchecked")
			var result = (T) task.getResult();

			return result;
		});
	}

	@Override
	public String submitTask(@NonNull String applicationId, String domainId, String userId, @NonNull String operationId, @NonNull Object... arguments)
	        throws TaskManager.Exception {
		// Copy request parameters to a map.
		MultiValueLinkedHashMap<String, String> parameters = new MultiValueLinkedHashMap<>(5);
		// Parameters are added in a fixed order. domainId and userId are left out entirely when
		// they are null, not sent as empty values.
		parameters.add("applicationId", applicationId);

		if (domainId != null)
			parameters.add("domainId", domainId);

		if (userId != null)
			parameters.add("userId", userId);

		parameters.add("operationId", operationId);

		// All arguments are serialized together as one JSON array under "jsonArguments", and only
		// when at least one argument is given.
		if (arguments.length != 0) {
			try {
				parameters.add("jsonArguments", jsonSerializer.toString(arguments));
			} catch (IOException e) {
				throw new TaskManager.Exception("Unable to serialize task arguments.");
			}
		}

		// The server's reply is returned as the UID string of the new task; executeTaskAsync
		// parses it with UUID.fromString.
		return this.client.post(RestTaskManagerRoutes.SUBMIT_TASK, parameters, String.class);
	}

	@Override
	public boolean beginTaskReporting(String uid, String notificationUrl) throws TaskManager.Exception {
		// Copy request parameters to a map.
		MultiValueLinkedHashMap<String, String> parameters = new MultiValueLinkedHashMap<>(2);
		// The uid is sent without a null check, unlike in endTaskReporting; notificationUrl is
		// optional.
		parameters.add("uid", uid);

		if (notificationUrl != null)
			parameters.add("notificationUrl", notificationUrl);

		return this.client.post(RestTaskManagerRoutes.BEGIN_TASK_REPORTING, parameters, Boolean.TYPE);
	}

	@Override
	public boolean endTaskReporting(@NonNull String uid, Object result, @NonNull ExecutionStatus status, String errorMessage, String notificationUrl) throws TaskManager.Exception {
		// Copy request parameters to a map.
		MultiValueLinkedHashMap<String, String> parameters = new MultiValueLinkedHashMap<>(5);
		parameters.add("uid", uid);

		try {
			// The result is always serialized and sent, even when it is null, so the server gets
			// the serializer's form of null.
			parameters.add("jsonResult", jsonSerializer.toString(result));
		} catch (IOException ex) {
			throw new TaskManager.Exception("Unable to serialize task result.");
		}

		// The status is sent as its toString text.
		parameters.add("status", status.toString());

		if (errorMessage != null)
			parameters.add("errorMessage", errorMessage);

		if (notificationUrl != null)
			parameters.add("notificationUrl", notificationUrl);

		return this.client.post(RestTaskManagerRoutes.END_TASK_REPORTING, parameters, Boolean.TYPE);
	}

	/**
	 * Sets the JSON serializer used to serialize task data and to
	 * deserialize task results.
	 *
	 * @param jsonSerializer
	 *            The JSON serializer.
	 */
	public void setJsonSerializer(JsonSerializer jsonSerializer) {
		// Takes effect for later calls and for tasks returned afterwards. Tasks that were already
		// returned keep the serializer they were given.
		this.jsonSerializer = jsonSerializer;
	}

}
