package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Definition of routes for REST access to the task manager service.
 *
 */
@NoArgsConstructor( access = AccessLevel.PRIVATE )
public final class RestTaskManagerRoutes
{
    public static final String BASE = "/service/rest/task-manager";

    /**
     * Used by RestTaskManagerClient.submitTask; the response body is read as the new task's uid.
     */
    public static final String SUBMIT_TASK = "/submit-task";

    public static final String BEGIN_TASK_REPORTING = "/begin-task-reporting";

    public static final String END_TASK_REPORTING = "/end-task-reporting";
}
