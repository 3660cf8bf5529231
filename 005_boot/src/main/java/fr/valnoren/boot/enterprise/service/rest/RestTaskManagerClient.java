/*
 * Acts as a REST client for a remote task manager: tasks are submitted by posting form parameters
 * and are identified afterwards by the UID string the service returns. executeTaskAsync chains
 * submission with a background polling loop. That loop queries the inherited data-service endpoint
 * until the task reaches a final status, then unwraps either its JSON result or its error message.
 * The two reporting methods post the start and end of a task run, including its serialized result
 * and status. HTTP error statuses from every call are turned into task manager exceptions by the
 * mapper given to the superclass constructor.
 */
package fr.valnoren.boot.enterprise.service.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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
import fr.valnoren.boot.service.rest.RestDataServiceClient;
import fr.valnoren.boot.tasking.ExecutionStatus;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * An implementation of the {@link TaskManager.ReportingClient} interface using a REST web service as a
 * back end.
 *
 */
public class RestTaskManagerClient
        extends RestDataServiceClient<RemoteTask, TaskManager.Exception>
        implements TaskManager.ReportingClient
{
    // -----------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------
    private static final String STATUS_FIELD_ID = "status";
    /**
     * Initial polling delay in milliseconds; it is doubled before the first sleep, so the shortest
     * wait actually taken is 1000 ms.
     */
    private static final long MINIMUM_POLLING_INTERVAL = 500;
    /**
     * Upper bound of the polling delay in milliseconds: the sequence runs 1000, 2000, 4000, 8000,
     * then stays at 10000.
     */
    private static final long MAXIMUM_POLLING_INTERVAL = 10 * 1000;

    /**
     * Shared serializer for task arguments and results sent as JSON text, and for results read
     * back from JsonTask.
     */
    private static final JsonSerializer JSON_SERIALIZER = new JsonSerializer();

    /**
     * A basic task implementation used for serialization and deserialization.
     *
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    @NoArgsConstructor
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class JsonTask implements RemoteTask
    {
        private String uid;
        private LocalDateTime createdAt;
        private String applicationId;
        private String domainId;
        private String userId;
        private String operationId;
        /**
         * Result kept as raw JSON text; it is only parsed when getResult is called.
         */
        private String jsonResult;
        private LocalDateTime startedAt;
        private LocalDateTime endedAt;
        private ExecutionStatus status;
        private String errorMessage;

        /**
         * Parses the stored JSON on every call, so repeated calls yield separate object graphs; a
         * null jsonResult gives null instead of a parse attempt.
         */
        @Override
        public Object getResult()
        {
            try {
                return this.jsonResult == null
                           ? null : JSON_SERIALIZER.fromString( this.jsonResult, Object.class );
            } catch ( IOException ex ) {
                // The RemoteTask signature cannot throw IOException, so a malformed result
                // surfaces as an unchecked exception.
                throw new IllegalStateException( ex );
            }
        }
    }

    // -----------------------------------------------------------------------------
    // Implementation
    // -----------------------------------------------------------------------

    protected ParameterizedTypeReference<?> getResultTypeReference()
    {
        // The anonymous subclass keeps the full generic type DataQuery.Result<JsonTask> at
        // runtime, so query responses deserialize into JsonTask elements rather than raw maps.
        return new ParameterizedTypeReference<DataQuery.Result<JsonTask>>()
        {
        };
    }

    /**
     * Builds a new REST based task manager client able to connect to a task manager web service
     * associated with an actual task manager service loaded into a given application domain module.
     *
     * @param serviceUrl         the URL of the task manager service
     * @param requestTransformer an eventual request header updater
     */
    public RestTaskManagerClient(
        @NonNull URL serviceUrl,
        HttpClient.RequestTransformer requestTransformer )
    {
        // Maps failed HTTP responses to exceptions, using the HTTP status message as the exception
        // message.
        super( JsonTask.class, serviceUrl, response -> {
            int statusCode = response.getStatusCode();
            // 404: not found.
            if ( statusCode == 404 ) {
                // A 404 means the service does not know the task.
                return new TaskManager.TaskNotFoundException( response.getStatusMessage() );
            }
            // 417: expectation failed.
            if ( statusCode == 417 ) {
                // A 417 means the task is already running.
                return new TaskManager.TaskAlreadyRunningException( response.getStatusMessage() );
            }
            // Any other error status becomes the generic task manager exception.
            return new TaskManager.Exception( response.getStatusMessage() );
        }, requestTransformer );
    }

    @Override
    public <T> CompletableFuture<T> executeTaskAsync(
            String applicationId, String domainId, String userId, String operationId,
            @NonNull Object... arguments )
            throws TaskManager.Exception
    {
        // Submission runs synchronously on the caller's thread, so submission errors are thrown
        // directly and never reach the returned future.
        String uid = this.submitTask( applicationId, domainId, userId, operationId, arguments );

        // Creates a future and return its instance.
        return CompletableFuture.supplyAsync( () -> {
            // Polling runs on the common pool used by supplyAsync when no executor is given; a
            // failure in the loop completes the future exceptionally.
            List<RemoteTask> results = null;
            long sleepTime = MINIMUM_POLLING_INTERVAL;

            // Each pass fetches at most one task whose UID matches and whose status is SUCCESS or
            // FAILURE, so an unfinished task yields an empty list. The UID must parse as a UUID,
            // or the future fails.
            do {
                // Builds the polling query.
                final DataQuery<RemoteTask> query = DataQuery.<RemoteTask>builder()
                        .where( new LogicalExpression(
                                new ComparisonExpression( "uid", ComparisonOperator.EQUALS, UUID.fromString( uid ) ),
                                LogicalOperator.AND,
                                new LogicalExpression(
                                        new ComparisonExpression( STATUS_FIELD_ID, ComparisonOperator.EQUALS,
                                                                  ExecutionStatus.SUCCESS ),
                                        LogicalOperator.OR,
                                        new ComparisonExpression( STATUS_FIELD_ID, ComparisonOperator.EQUALS,
                                                                  ExecutionStatus.FAILURE ) ) ) )
                        .take( 1 )
                        .build();

                // Gets the result of the polling query.
                try {
                    results = this.executeQuery( query ).getData();

                    // Is there no result yet ?
                    if ( results.isEmpty() ) {
                        // Yes so waits a little more before trying again.
                        sleepTime = Math.min( 2 * sleepTime, MAXIMUM_POLLING_INTERVAL );
                        // The loop has no attempt limit, so it keeps polling until the task
                        // finishes or the thread is interrupted.
                        Thread.sleep( sleepTime );
                    }
                } catch ( InterruptedException ex ) {
                    // Restores the interrupt flag before leaving the loop so callers up the stack
                    // can still see the interruption.
                    Thread.currentThread().interrupt();
                    throw new Rethrowable( ex );
                } catch ( TaskManager.Exception ex ) {
                    // Supplier cannot throw checked exceptions, so query errors are wrapped in
                    // Rethrowable to fail the future.
                    throw new Rethrowable( ex );
                }
            } while ( results.isEmpty() );

            // Has the task failed ?
            RemoteTask task = results.get( 0 );
            // The query filter allows only SUCCESS or FAILURE here, so the else branch handles a
            // successful task. The cast to T is unchecked and relies on the caller's expected
            // type.
            if ( task.getStatus() == ExecutionStatus.FAILURE ) {
                // Yes so throws a task failure exception.
                throw new Rethrowable( new TaskManager.Exception( task.getErrorMessage() ) );
            } else {
                // No, returns its result.
                return ( T )task.getResult();
            }
        } );
    }

    /**
     * Returns the UID string from the service; later polling by executeTaskAsync depends on it
     * parsing as a UUID.
     */
    @Override
    public String submitTask(
            @NonNull String applicationId, String domainId, String userId, @NonNull String operationId, @NonNull Object... arguments )
            throws TaskManager.Exception
    {
        // Creates parameter multi-map.
        MultiValueMap<String, String> parameters = new MultiValueLinkedHashMap<>( 5 );
        parameters.add( "applicationId", applicationId );
        // Optional domain and user values are left out of the request rather than sent empty.
        if ( domainId != null ) {
            parameters.add( "domainId", domainId );
        }
        if ( userId != null ) {
            parameters.add( "userId", userId );
        }
        parameters.add( "operationId", operationId );
        // All arguments travel as one JSON array in a single parameter; with no arguments the
        // parameter is left out entirely.
        if ( arguments.length != 0 ) {
            try {
                parameters.add( "jsonArguments", JSON_SERIALIZER.toString( arguments ) );
            } catch ( IOException ex ) {
                // The IOException is not attached, so only this fixed message reaches the caller.
                throw new TaskManager.Exception( "Unable to serialize task arguments." );
            }
        }

        // Sends the task to submit and returns its UID.
        return this.getClient().post( RestTaskManagerRoutes.SUBMIT_TASK, parameters, String.class );
    }

    /**
     * Returns the boolean answer from the service for the begin-reporting call.
     */
    @Override
    public boolean beginTaskReporting( String uid, String notificationUrl )
            throws TaskManager.Exception
    {
        // Creates parameter multi-map.
        MultiValueMap<String, String> parameters = new MultiValueLinkedHashMap<>( 2 );
        parameters.add( "uid", uid );
        // The notification URL is sent only when one is given.
        if ( notificationUrl != null ) {
            parameters.add( "notificationUrl", notificationUrl );
        }

        // Indicates to the remote task manager service that a reporting task process has just started.
        return this.getClient().post( RestTaskManagerRoutes.BEGIN_TASK_REPORTING, parameters, boolean.class );
    }

    @Override
    public boolean endTaskReporting(
            @NonNull String uid, Object result, @NonNull ExecutionStatus status, String errorMessage, String notificationUrl )
            throws TaskManager.Exception
    {
        // Creates parameter multi-map.
        MultiValueMap<String, String> parameters = new MultiValueLinkedHashMap<>( 5 );
        parameters.add( "uid", uid );
        try {
            // The result is serialized even when null, and the serializer's output for null is
            // what the service receives.
            parameters.add( "jsonResult", JSON_SERIALIZER.toString( result ) );
        } catch ( IOException ex ) {
            throw new TaskManager.Exception( "Unable to serialize task result." );
        }
        // The status is sent as its toString text.
        parameters.add( "status", status.toString() );
        // Error message and notification URL are optional and are left out of the request when
        // null.
        if ( errorMessage != null ) {
            parameters.add( "errorMessage", errorMessage );
        }
        if ( notificationUrl != null ) {
            parameters.add( "notificationUrl", notificationUrl );
        }

        // Indicates to the remote task manager service that a reporting task process has just ended.
        return this.getClient().post( RestTaskManagerRoutes.END_TASK_REPORTING, parameters, boolean.class );
    }
}
