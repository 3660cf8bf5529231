package fr.valnoren.boot.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the enterprise task-manager service ({@code /service/rest/task-manager}).
 * <p>
 * {@code /submit-task} records the task and runs it in the background, its status going from PENDING through
 * RUNNING to SUCCESS or FAILURE; {@code /execute-query} answers data queries over the tasks; the reporting routes
 * record a task reported by its caller. Operations run: {@code sum} (the sum of the numeric arguments) and
 * {@code concat} (the arguments joined as text); any other fails with "Unknown operation".
 * </p>
 */
public class TaskManagerStub extends EnterpriseStubServer
{
    public static final String BASE = "/service/rest/task-manager";

    private final List<Map<String, Object>> tasks = new ArrayList<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        final var thread = new Thread(runnable, "task-manager-stub");
        thread.setDaemon(true);
        return thread;
    });

    public TaskManagerStub(final Properties settings)
    {
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext(BASE, exchange -> handle(exchange, e -> {
            final var params = params(e);
            switch(route(e))
            {
                case "/submit-task" -> sendJson(e, 200, submit(params));
                case "/execute-query" -> {
                    synchronized(tasks)
                    {
                        sendJson(e, 200, executeQuery(param(params, "query"), tasks));
                    }
                }
                case "/begin-task-reporting" -> sendJson(e, 200, report(param(params, "uid"), "RUNNING", null, null));
                case "/end-task-reporting" -> sendJson(e, 200, report(param(params, "uid"), param(params, "status"),
                        param(params, "jsonResult"), param(params, "errorMessage")));
                default -> sendError(e, 404, "Unknown route " + route(e) + ".", "Exception");
            }
        }));
    }

    private String submit(final Map<String, List<String>> params) throws java.io.IOException
    {
        final var task = new LinkedHashMap<String, Object>();
        task.put("uid", UUID.randomUUID().toString());
        task.put("createdAt", LocalDateTime.now().toString());
        task.put("applicationId", param(params, "applicationId"));
        task.put("domainId", param(params, "domainId"));
        task.put("userId", param(params, "userId"));
        task.put("operationId", param(params, "operationId"));
        task.put("status", "PENDING");
        final var jsonArguments = param(params, "jsonArguments");
        final JsonNode arguments = JSON.readTree(jsonArguments != null ? jsonArguments : "[]");
        synchronized(tasks)
        {
            tasks.add(task);
        }
        executor.execute(() -> run(task, arguments));
        return (String) task.get("uid");
    }

    private void run(final Map<String, Object> task, final JsonNode arguments)
    {
        update(task, Map.of("status", "RUNNING", "startedAt", LocalDateTime.now().toString()));
        final var ended = new LinkedHashMap<String, Object>();
        try
        {
            final Object result = switch(String.valueOf(task.get("operationId")))
            {
                case "sum" -> {
                    var sum = 0.0;
                    for(final var argument : arguments)
                    {
                        sum += argument.asDouble();
                    }
                    yield sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum;
                }
                case "concat" -> {
                    final var sb = new StringBuilder();
                    arguments.forEach(argument -> sb.append(argument.asText()));
                    yield sb.toString();
                }
                default -> throw new IllegalArgumentException("Unknown operation \"" + task.get("operationId") + "\".");
            };
            ended.put("jsonResult", JSON.writeValueAsString(result));
            ended.put("status", "SUCCESS");
        }
        catch(Exception ex)
        {
            ended.put("errorMessage", ex.getMessage());
            ended.put("status", "FAILURE");
        }
        ended.put("endedAt", LocalDateTime.now().toString());
        update(task, ended);
    }

    private boolean report(final String uid, final String status, final String jsonResult, final String errorMessage)
    {
        synchronized(tasks)
        {
            for(final var task : tasks)
            {
                if(task.get("uid").equals(uid))
                {
                    task.put("status", status);
                    task.put(status.equals("RUNNING") ? "startedAt" : "endedAt", LocalDateTime.now().toString());
                    task.put("jsonResult", jsonResult);
                    task.put("errorMessage", errorMessage);
                    return true;
                }
            }
        }
        return false;
    }

    private void update(final Map<String, Object> task, final Map<String, Object> values)
    {
        synchronized(tasks)
        {
            task.putAll(values);
        }
    }
}
