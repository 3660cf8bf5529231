package fr.valnoren.boot.enterprise.processing.impl;

/**
 * Routes exposed by a task manager web service.
 */
public final class RestTaskManagerRoutes {

	/** The base route. */
	public static final String BASE = "/service/rest/task-manager";

	/**
	 * Route for the executeQuery operation.
	 */
	public static final String EXECUTE_QUERY = "/execute-query";

	/**
	 * Route for the submitTask operation.
	 */
	public static final String SUBMIT_TASK = "/submit-task";

	/**
	 * Route for TaskManager.ReportingClient.beginTaskReporting operation.
	 */
	public static final String BEGIN_TASK_REPORTING = "/begin-task-reporting";

	/**
	 * Route for TaskManager.ReportingClient.endTaskReporting operation.
	 */
	public static final String END_TASK_REPORTING = "/end-task-reporting";

	/**
	 * Instantiates a new REST task manager routes.
	 */
	private RestTaskManagerRoutes() {
		// This class only holds the task manager route constants. The private constructor keeps it
		// from being instantiated.
		super();
	}

}
