/*
 * Every request under BASE is served while holding the lock on the archives map, so requests run
 * one at a time. The settings given to the constructor are not read. A stored file's id is a
 * random UUID, a dash and its file name. The manifest recovers the file name by dropping the first
 * 37 characters, for instance "<uuid>-a.pdf" gives "a.pdf".
 */
package fr.valnoren.boot.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the enterprise document vault ({@code /service/rest/document-vault}).
 * <p>
 * A storage begun by {@code /begin-document-storage} (its body gives the entity and owner) answers an invocation id;
 * {@code /store-document} and {@code /delete-document} then add or remove files of that storage, and
 * {@code /end-document-storage} closes it into an archive. {@code /get-encrypted-document-archive-infos} lists the
 * archives of an entity and {@code /serve-document-archive} serves one as a zip, with a {@code manifest.json} when
 * asked. Archives are kept in memory and are not encrypted by this stand-in.
 * </p>
 */
public class DocumentVaultStub extends EnterpriseStubServer
{
    public static final String BASE = "/service/rest/document-vault";

    /**
     * Storages by invocation id, then archives by uid: the archive's information and its files by id.
     */
    private final Map<String, Map<String, Object>> storages = new LinkedHashMap<>();

    private final Map<String, Map<String, Object>> archives = new LinkedHashMap<>();

    public DocumentVaultStub(final Properties settings)
    {
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext(BASE, exchange -> handle(exchange, e -> {
            synchronized(archives)
            {
                serve(e);
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private void serve(final HttpExchange exchange) throws IOException
    {
        final var params = params(exchange);
        final var storage = storages.get(String.valueOf(param(params, "invocationId")));
        switch(route(exchange))
        {
            case "/begin-document-storage" -> {
                final var info = new LinkedHashMap<String, Object>(JSON.readValue(exchange.getRequestBody(), Map.class));
                info.put("files", new LinkedHashMap<String, byte[]>());
                final var invocationId = UUID.randomUUID().toString();
                storages.put(invocationId, info);
                sendJson(exchange, 200, Map.of("invocationId", invocationId));
            }
            case "/store-document" -> {
                if(storage == null)
                {
                    sendError(exchange, 400, "No document storage begun.", "Exception");
                    return;
                }
                final var file = readMultipart(exchange).get("file");
                final var id = UUID.randomUUID().toString();
                ((Map<String, byte[]>) storage.get("files")).put(id + "-" + file.fileName(), file.content());
                sendJson(exchange, 200, id + "-" + file.fileName());
            }
            case "/delete-document" -> {
                if(storage != null)
                {
                    ((Map<String, byte[]>) storage.get("files")).remove(param(params, "uid"));
                }
                send(exchange, 200, "application/json", new byte[0]);
            }
            case "/end-document-storage" -> {
                if(storage == null)
                {
                    sendError(exchange, 400, "No document storage begun.", "Exception");
                    return;
                }
                storages.remove(param(params, "invocationId"));
                final var uid = UUID.randomUUID().toString();
                storage.put("uid", uid);
                storage.put("createdAt", LocalDateTime.now().toString());
                archives.put(uid, storage);
                sendJson(exchange, 200, uid);
            }
            case "/get-encrypted-document-archive-infos" -> {
                final var infos = new ArrayList<Map<String, Object>>();
                for(final var archive : archives.values())
                {
                    if(archive.get("entityId") != null && archive.get("entityId").equals(param(params, "entityId")))
                    {
                        final var info = new LinkedHashMap<String, Object>();
                        info.put("@type", "EncryptedDocumentArchiveInfo");
                        for(final var name : List.of("uid", "entityId", "entityName", "ownerId", "ownerName", "createdAt"))
                        {
                            info.put(name, archive.get(name));
                        }
                        info.put("downloadUrl", getUrl() + BASE + "/serve-document-archive?uid=" + archive.get("uid"));
                        infos.add(info);
                    }
                }
                sendJson(exchange, 200, infos);
            }
            case "/serve-document-archive" -> {
                final var archive = archives.get(param(params, "uid"));
                if(archive == null)
                {
                    sendError(exchange, 404, "Unable to find archive \"" + param(params, "uid") + "\".", "Exception");
                    return;
                }
                final var out = new ByteArrayOutputStream();
                final var files = (Map<String, byte[]>) archive.get("files");
                try(var zip = new ZipOutputStream(out))
                {
                    for(final var file : files.entrySet())
                    {
                        zip.putNextEntry(new ZipEntry(file.getKey()));
                        zip.write(file.getValue());
                        zip.closeEntry();
                    }
                    if(Boolean.parseBoolean(param(params, "includeManifest")))
                    {
                        final var documents = new ArrayList<Map<String, Object>>();
                        files.keySet().forEach(id -> documents.add(Map.of("id", id, "fileName", id.substring(37))));
                        zip.putNextEntry(new ZipEntry("manifest.json"));
                        zip.write(JSON.writeValueAsBytes(Map.of("version", "1.0", "properties", Map.of(), "documents", documents)));
                        zip.closeEntry();
                    }
                }
                send(exchange, 200, "application/zip", out.toByteArray());
            }
            default -> sendError(exchange, 404, "Unknown route " + route(exchange) + ".", "Exception");
        }
    }
}
