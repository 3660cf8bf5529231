/*
 * Holds what the client sends: method, URL, query parameters, headers and an optional body writer.
 * Only headerMap can be replaced after construction, and the body writer is transient, so a
 * serialized copy carries no body.
 */
package fr.valnoren.boot.web.http;

import fr.valnoren.boot.util.MultiValueMap;

import java.io.Serializable;

import lombok.Data;
import lombok.NonNull;

@Data
public class SimpleHttpRequest implements Serializable, HttpClient.Request
{
    private static final long serialVersionUID = 5356092077866225540L;
    
    @NonNull
    private final HttpMethod method;
    
    @NonNull
    private final String url;
    
    @NonNull
    private final MultiValueMap<String, String> queryParameterMap;
    
    /**
     * Not final, so Lombok adds a setter that rejects null.
     */
    @NonNull
    private MultiValueMap<String, String> headerMap;
    
    /**
     * Null means the client sends no body.
     */
    private final transient HttpClient.ContentWriter contentWriter;
    
    public SimpleHttpRequest(
        final @NonNull HttpMethod method,
        final @NonNull String url,
        final @NonNull MultiValueMap<String, String> queryParameterMap,
        final @NonNull MultiValueMap<String, String> headerMap,
        final HttpClient.ContentWriter contentWriter)
    {
        this.method = method;
        this.url = url;
        this.queryParameterMap = queryParameterMap;
        this.headerMap = headerMap;
        this.contentWriter = contentWriter;
    }
}
