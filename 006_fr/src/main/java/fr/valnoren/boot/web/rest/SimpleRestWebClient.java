package fr.valnoren.boot.web.rest;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;
import fr.valnoren.boot.web.http.HttpMethod;
import fr.valnoren.boot.web.http.SimpleHttpResponse;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Basic implementation of a REST Web client.
 *
 * @param <E> the exception type.
 * @see RestWebClient
 */
@AllArgsConstructor
public class SimpleRestWebClient<E extends Exception> implements RestWebClient<E> {

    /**
     * The HTTP client.
     */
    @NonNull
    private final HttpClient httpClient;
    /**
     * The service base URL.
     */
    @NonNull
    @Getter
    private final URL serviceUrl;
    /**
     * The error mapper.
     */
    @NonNull
    @Getter
    private final RestError.Mapper<E> errorMapper;

    /**
     *  The timeout to establish HTTP connections, delegated to the HTTP client.
     */
    @Override
    public int getConnectTimeout() {return httpClient.getConnectTimeout();}
    /**
     * This changes the shared HTTP client, so it affects every request made through it.
     */
    @Override
    public void setConnectTimeout(int timeout) {httpClient.setConnectTimeout(timeout);}
    /**
     * The timeout to read responses from HTTP connections, delegated to the HTTP client.
     */
    @Override
    public int getReadTimeout() {return httpClient.getReadTimeout();}
    @Override
    public void setReadTimeout(int timeout) {httpClient.setReadTimeout(timeout);}

    /**
     * Creates a client whose HTTP client is built by the {@link HttpClientFactory} component.
     *
     * @param serviceUrl         the service base URL
     * @param errorMapper        the error mapper
     * @param requestTransformer the request transformer given to the HTTP client
     */
    public SimpleRestWebClient(URL serviceUrl, RestError.Mapper<E> errorMapper, HttpClient.RequestTransformer requestTransformer) {
        // Component lookup needs an HttpClientFactory to be registered.
        this(Component.get(HttpClientFactory.class).create(requestTransformer), serviceUrl, errorMapper);
    }

    @Override
    public <T> HttpClient.Response<T> invokeResponse(HttpMethod method, String route, MultiValueMap<String, String> queryParameterMap, MultiValueMap<String, String> headerMap, HttpClient.ContentWriter contentWriter, HttpClient.ContentReader<T> contentReader) throws E {
        try {
            HttpClient.Request request = httpClient.createRequest(
                    method,
                    Urls.isRelative(route) ? serviceUrl.toString() + route : route,
                    queryParameterMap,
                    headerMap,
                    contentWriter);
            return httpClient.execute(request, contentReader);
        } catch (HttpClient.Exception ex) {
            // A failure with a server response hands that response to the mapper. Any other client
            // failure is wrapped in a response with status -1, the exception message, no headers
            // and no body, so the mapper always gets a response.
            throw errorMapper.toException(ex instanceof HttpClient.ResponseException ?
                    ((HttpClient.ResponseException) ex).getResponse() :
                    new SimpleHttpResponse<>(-1, ex.getLocalizedMessage(), MultiValueMap.empty(), null));
        }
    }

    @Override
    public <T> HttpClient.ContentReader<T> createObjectReader(
            @NonNull Class<? extends T> returnType) {
        // Only Void.class skips JSON parsing and reads no body.
        return returnType != Void.class ?
                HttpClient.ContentReader.forJson(returnType) :
                HttpClient.ContentReader.empty();
    }

    @Override
    public <T> HttpClient.ContentReader<T> createObjectReader(
            @NonNull ParameterizedTypeReference<? extends T> returnType) {
        // There is no Void shortcut here, so the content is always read as JSON.
        return HttpClient.ContentReader.forJson(returnType);
    }

    @Override
    public HttpClient.ContentWriter createFormDataWriter(
            @NonNull MultiValueMap<String, String> formDataMap) {
        return HttpClient.ContentWriter.forFormData(formDataMap);
    }

    @Override
    public HttpClient.ContentWriter createMultipartDataWriter(MultiValueMap<String, ?> multipartDataMap) {
        // Each part is turned into a writer by createObjectWriter, so a null part writes no
        // content.
        return HttpClient.ContentWriter.forMultipartData(multipartDataMap, obj -> createObjectWriter(obj));
    }

    @Override
    public HttpClient.ContentWriter createObjectWriter(Object obj) {
        return obj != null ? HttpClient.ContentWriter.forJson(obj) : HttpClient.ContentWriter.empty();
    }
}
