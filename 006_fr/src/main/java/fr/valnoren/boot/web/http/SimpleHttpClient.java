/*
 * Sends one request through HttpURLConnection and wraps the reply as a response. The optional
 * transformer runs first; then the URL is built with its query parameters, timeouts and headers
 * are set, any body is written, and the reply body goes through the caller's reader. An error
 * status becomes a ResponseException carrying the error body as a string, and connection or I/O
 * failures are rewrapped in the client's own exception types.
 */
package fr.valnoren.boot.web.http;

import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.Urls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

final @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class SimpleHttpClient implements HttpClient
{
    /**
     * May be null; when set, it runs before the URL is built, so its changes to the request are
     * sent.
     */
    private final RequestTransformer requestTransformer;
    
    // In milliseconds; 0 (the default) means no timeout.
    @Getter @Setter
    private int connectTimeout;
    
    /**
     * Milliseconds, with 0 meaning no timeout, applied while waiting for response data.
     */
    @Getter @Setter
    private int readTimeout;
    
    @Override
    public <T> Response<T> execute(@NonNull Request request, @NonNull ContentReader<T> contentReader) throws Exception
    {
        try
        {
            if (this.requestTransformer != null)
                this.requestTransformer.transform(request);
            
            URL url = new URI(Urls.create(request.getUrl(), request.getQueryParameterMap())).toURL();
            
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.getMethod().name());
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            
            // Each flattened entry calls setRequestProperty, which replaces an earlier value with
            // the same key.
            request.getHeaderMap().flatEntries()
                .forEach(header -> connection.setRequestProperty(header.getKey(), header.getValue()));
            
            ContentWriter contentWriter = request.getContentWriter();
            if (contentWriter != null)
            {
                // Must be set before getOutputStream, which HttpURLConnection otherwise refuses.
                connection.setDoOutput(true);
                
                try (OutputStream outputStream = connection.getOutputStream())
                {
                    contentWriter.write(outputStream);
                }
                catch (java.net.ConnectException ex)
                {
                    throw new ConnectException(ex);
                }
            }
            
            try (InputStream inputStream = connection.getInputStream())
            {
                // Reading happens inside the try, so the stream is closed even when the reader
                // throws.
                return toResponse(connection, contentReader.read(inputStream));
            }
            catch (java.net.ConnectException ex)
            {
                throw new ConnectException(ex);
            }
            catch (IOException ex)
            {
                // An error status makes getInputStream fail; report it with the error body as content
                if (HttpStatusCodes.isError(connection.getResponseCode()))
                {
                    // Null when the server sent no error body; the response content is then null.
                    InputStream errorStream = connection.getErrorStream();
                    throw new ResponseException(
                        toResponse(
                            connection,
                            (errorStream != null) ? IOStreams.readString(errorStream) : null));
                }
                else
                {
                    // An I/O failure while the status is 2xx or 3xx is not a server error, so it
                    // is wrapped as internal.
                    throw new InternalException(ex);
                }
            }
        }
        catch (HttpClient.Exception ex)
        {
            // Client exceptions pass through instead of being wrapped again below.
            throw ex;
        }
        catch (IOException | URISyntaxException ex)
        {
            // Covers bad URI syntax and failures when opening or writing the connection.
            throw new InternalException(ex);
        }
    }
    
    private <T> Response<T> toResponse(HttpURLConnection connection, T content) throws IOException
    {
        // A fixed placeholder replaces a null message because SimpleHttpResponse rejects null.
        String statusMessage = connection.getResponseMessage();
        return new SimpleHttpResponse<>(
            connection.getResponseCode(),
            (statusMessage != null) ? statusMessage : "No message.",
            MultiValueMap.fromMap(connection.getHeaderFields()),
            content);
    }
}
