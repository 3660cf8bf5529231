/*
 * Every request under BASE is served while holding the lock on the document map, so requests run
 * one at a time; the path after BASE picks the operation. The settings given to the constructor
 * are not read. A query reports each document with its file name equal to its id.
 */
package fr.valnoren.boot.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the enterprise document-manager service ({@code /service/rest/document-manager}).
 * <p>
 * Documents are kept in memory under their file name, which is their id: {@code /store-document} stores the
 * uploaded file, {@code /store-document-archive} each file of an uploaded zip; {@code /serve-document} and
 * {@code /serve-document-archive} (a zip) give them back; {@code /delete-documents} removes them and
 * {@code /execute-query} answers data queries over their {@code id} and {@code fileName}. A missing document answers
 * 404.
 * </p>
 */
public class DocumentManagerStub extends EnterpriseStubServer
{
    public static final String BASE = "/service/rest/document-manager";

    private final Map<String, byte[]> documents = new LinkedHashMap<>();

    public DocumentManagerStub(final Properties settings)
    {
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext(BASE, exchange -> handle(exchange, e -> {
            synchronized(documents)
            {
                serve(e);
            }
        }));
    }

    private void serve(final HttpExchange exchange) throws IOException
    {
        final var params = params(exchange);
        switch(route(exchange))
        {
            case "/serve-document" -> {
                final var content = documents.get(param(params, "id"));
                if(content == null)
                {
                    sendError(exchange, 404, "Unable to find document \"" + param(params, "id") + "\".", "Exception");
                    return;
                }
                send(exchange, 200, "application/octet-stream", content);
            }
            case "/serve-document-archive" -> {
                final var out = new ByteArrayOutputStream();
                try(var zip = new ZipOutputStream(out))
                {
                    for(final var id : params.getOrDefault("ids", List.of()))
                    {
                        final var content = documents.get(id);
                        if(content == null)
                        {
                            sendError(exchange, 404, "Unable to find document \"" + id + "\".", "Exception");
                            return;
                        }
                        zip.putNextEntry(new ZipEntry(id));
                        zip.write(content);
                        zip.closeEntry();
                    }
                }
                send(exchange, 200, "application/zip", out.toByteArray());
            }
            case "/store-document" -> {
                final var file = readMultipart(exchange).get("file");
                documents.put(file.fileName(), file.content());
                send(exchange, 200, "application/json", new byte[0]);
            }
            case "/store-document-archive" -> {
                try(var zip = new ZipInputStream(new ByteArrayInputStream(readMultipart(exchange).get("file").content())))
                {
                    for(var entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
                    {
                        documents.put(entry.getName(), zip.readAllBytes());
                    }
                }
                send(exchange, 200, "application/json", new byte[0]);
            }
            case "/delete-documents" -> {
                params.getOrDefault("ids", List.of()).forEach(documents::remove);
                send(exchange, 200, "application/json", new byte[0]);
            }
            case "/execute-query" -> {
                final var infos = new ArrayList<Map<String, Object>>();
                documents.keySet().forEach(id -> infos.add(Map.of("id", id, "fileName", id)));
                sendJson(exchange, 200, executeQuery(param(params, "query"), infos));
            }
            default -> sendError(exchange, 404, "Unknown route " + route(exchange) + ".", "Exception");
        }
    }
}
