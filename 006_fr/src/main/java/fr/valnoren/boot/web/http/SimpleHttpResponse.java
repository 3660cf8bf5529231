/*
 * Holds the status code, status message, headers and read content of one reply. Content is
 * transient, so serialization keeps only status and headers.
 */
package fr.valnoren.boot.web.http;

import fr.valnoren.boot.util.MultiValueMap;

import java.io.Serializable;

import lombok.Data;
import lombok.NonNull;

@Data
public class SimpleHttpResponse<T> implements Serializable, HttpClient.Response<T>
{
    private static final long serialVersionUID = -5816080166262641998L;
    
    private final int statusCode;
    
    @NonNull
    private final String statusMessage;
    
    /**
     * The only mutable field; its generated setter rejects null.
     */
    @NonNull
    private MultiValueMap<String, String> headerMap;
    
    /**
     * Null when an error reply had no body.
     */
    private final transient T content;
    
    public SimpleHttpResponse(
        final int statusCode,
        final @NonNull String statusMessage,
        final @NonNull MultiValueMap<String, String> headerMap,
        final T content)
    {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.headerMap = headerMap;
        this.content = content;
    }
}
