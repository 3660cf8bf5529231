/*
 * Defines a REST client over HttpClient whose checked error type E comes from its RestError
 * mapper. The get, post, put, patch, delete, download and upload defaults each build a content
 * reader or writer through the factory methods. They all funnel into invoke, which calls the
 * single transport method invokeResponse and unwraps its result. Implementations therefore supply
 * invokeResponse, the reader and writer factories, the service URL, the error mapper and the
 * timeouts. Two static helpers cover calls to an expandable URL and turning an object into
 * multipart data.
 */
package fr.valnoren.boot.web.rest;

import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.text.SimpleVariableExpander;
import fr.valnoren.boot.text.VariableExpander;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;

import lombok.NonNull;

public interface RestWebClient<E extends Exception> {
    /**
     * Expands the URL template with the parameter map using an expander configured with '@', then
     * opens the resulting URL and reads the whole body, discarding the text. A malformed URI
     * becomes IllegalArgumentException, while connection and read failures surface as IOException.
     */
    public static void notifyUrl(String expandableUrl, Map<String, Object> parameterMap) throws IOException {
        VariableExpander variableExpander = new SimpleVariableExpander('@');
        try {
            IOStreams.readString(new URI(variableExpander.expand(expandableUrl, parameterMap)).toURL().openStream());
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException("expandableUrl", ex);
        }
    }

    /**
     * Converts an object's properties, via Reflection.toMap, into a map with one value per key,
     * suitable for the multipart upload overloads.
     */
    public static MultiValueMap<String, Object> toMultipart(Object obj) {
        return MultiValueMap.fromSingleValuedMap(Reflection.toMap(obj));
    }

    URL getServiceUrl();

    RestError.Mapper<E> getErrorMapper();

    int getConnectTimeout();

    void setConnectTimeout(int timeout);

    int getReadTimeout();

    void setReadTimeout(int timeout);

    /**
     * GET sends no headers and no body; queryParameterMap may be null and is passed through as is.
     */
    default <T> T get(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            Class<? extends T> returnType) throws E {
        return invoke(HttpMethod.GET, route, queryParameterMap, null, null, createObjectReader(returnType));
    }

    default <T> T get(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            ParameterizedTypeReference<T> returnType) throws E {
        return invoke(HttpMethod.GET, route, queryParameterMap, null, null, createObjectReader(returnType));
    }

    /**
     * Form post: the form data becomes the body through createFormDataWriter, and no query
     * parameters are sent.
     */
    default <T> T post(
            String route,
            MultiValueMap<String, String> formDataMap,
            Class<? extends T> returnType) throws E {
        return post(route, null, createFormDataWriter(formDataMap), returnType);
    }

    default <T> T post(
            String route,
            MultiValueMap<String, String> formDataMap,
            ParameterizedTypeReference<T> returnType) throws E {
        return post(route, null, createFormDataWriter(formDataMap), returnType);
    }

    default <T> T post(
            String route,
            HttpClient.ContentWriter contentWriter,
            Class<? extends T> returnType) throws E {
        return post(route, null, contentWriter, returnType);
    }

    default <T> T post(
            String route,
            HttpClient.ContentWriter contentWriter,
            ParameterizedTypeReference<T> returnType) throws E {
        return post(route, null, contentWriter, returnType);
    }

    /**
     * All post variants end here with method POST and no extra headers.
     */
    default <T> T post(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            HttpClient.ContentWriter contentWriter,
            Class<? extends T> returnType) throws E {
        return invoke(HttpMethod.POST, route, queryParameterMap, null, contentWriter, createObjectReader(returnType));
    }

    default <T> T post(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            HttpClient.ContentWriter contentWriter,
            ParameterizedTypeReference<T> returnType) throws E {
        return invoke(HttpMethod.POST, route, queryParameterMap, null, contentWriter, createObjectReader(returnType));
    }

    /**
     * PUT and PATCH mirror the full post form: query parameters, a body writer and a typed reader.
     */
    default <T> T put(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            HttpClient.ContentWriter contentWriter,
            Class<? extends T> returnType) throws E {
        return invoke(HttpMethod.PUT, route, queryParameterMap, null, contentWriter, createObjectReader(returnType));
    }

    default <T> T put(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            HttpClient.ContentWriter contentWriter,
            ParameterizedTypeReference<T> returnType) throws E {
        return invoke(HttpMethod.PUT, route, queryParameterMap, null, contentWriter, createObjectReader(returnType));
    }

    default <T> T patch(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            HttpClient.ContentWriter contentWriter,
            Class<? extends T> returnType) throws E {
        return invoke(HttpMethod.PATCH, route, queryParameterMap, null, contentWriter, createObjectReader(returnType));
    }

    default <T> T patch(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            HttpClient.ContentWriter contentWriter,
            ParameterizedTypeReference<T> returnType) throws E {
        return invoke(HttpMethod.PATCH, route, queryParameterMap, null, contentWriter, createObjectReader(returnType));
    }

    /**
     * DELETE, like GET, carries no body.
     */
    default <T> T delete(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            Class<? extends T> returnType) throws E {
        return invoke(HttpMethod.DELETE, route, queryParameterMap, null, null, createObjectReader(returnType));
    }

    default <T> T delete(
            String route,
            MultiValueMap<String, String> queryParameterMap,
            ParameterizedTypeReference<T> returnType) throws E {
        return invoke(HttpMethod.DELETE, route, queryParameterMap, null, null, createObjectReader(returnType));
    }

    /**
     * Returns whatever the supplied reader produces, not a mapped object. A non-null contentType
     * is sent as the Accept header: for example, "application/pdf" gives Accept: application/pdf,
     * while null adds no header.
     */
    default <T> T download(
            HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            String contentType,
            HttpClient.ContentWriter contentWriter,
            @NonNull HttpClient.ContentReader<T> contentReader) throws E {
        return invoke(method, route, queryParameterMap, contentType == null ? null : MultiValueMap.of("Accept", contentType), contentWriter, contentReader);
    }

    /**
     * Writes the response body to path through ContentReader.forFile, with no request body and no
     * Accept header; the reader's result is discarded.
     */
    default void download(
            HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            Path path) throws E {
        download(method, route, queryParameterMap, null, null, HttpClient.ContentReader.forFile(path));
    }

    /**
     * Uploads a body the caller has built. The method is a parameter, so the same call serves
     * POST, PUT or any other verb.
     */
    default <T> T upload(
            HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            @NonNull HttpClient.ContentWriter contentWriter,
            Class<? extends T> returnType) throws E {
        return invoke(method, route, queryParameterMap, null, contentWriter, createObjectReader(returnType));
    }

    /**
     * Multipart upload: createMultipartDataWriter turns the map into the body, for example a map
     * built with toMultipart.
     */
    default <T> T upload(
            HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            @NonNull MultiValueMap<String, ?> multipartDataMap,
            Class<? extends T> returnType) throws E {
        return invoke(method, route, queryParameterMap, null, createMultipartDataWriter(multipartDataMap), createObjectReader(returnType));
    }

    default <T> T upload(
            @NonNull HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            @NonNull MultiValueMap<String, ?> multipartDataMap,
            @NonNull ParameterizedTypeReference<T> returnType) throws E {
        return invoke(method, route, queryParameterMap, null, createMultipartDataWriter(multipartDataMap), createObjectReader(returnType));
    }

    /**
     * Single-file upload. The part name serves both as the map key and for the FilePart, so
     * partName "file" sends one part named "file" holding the file at path.
     */
    default <T> T upload(
            @NonNull HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            @NonNull String partName,
            @NonNull Path path,
            Class<? extends T> returnType) throws E {
        MultiValueMap<String, HttpClient.FilePart> multipartData = MultiValueMap.of(partName, HttpClient.FilePart.of(partName, path));
        return upload(method, route, queryParameterMap, multipartData, returnType);
    }

    /**
     * Every convenience method passes through here. The response is converted with toResult and
     * get, so errors are handled by that result rather than checked on the response here.
     */
    default <T> T invoke(
            HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            MultiValueMap<String, String> headerMap,
            HttpClient.ContentWriter contentWriter,
            HttpClient.ContentReader<T> contentReader) throws E {
        return invokeResponse(method, route, queryParameterMap, headerMap, contentWriter, contentReader).toResult().get();
    }

    <T> HttpClient.Response<T> invokeResponse(
            HttpMethod method,
            String route,
            MultiValueMap<String, String> queryParameterMap,
            MultiValueMap<String, String> headerMap,
            HttpClient.ContentWriter contentWriter,
            HttpClient.ContentReader<T> contentReader) throws E;

    <T> HttpClient.ContentReader<T> createObjectReader(Class<? extends T> returnType);

    <T> HttpClient.ContentReader<T> createObjectReader(ParameterizedTypeReference<? extends T> returnType);

    /**
     * Used by the form post overloads to encode formDataMap as the request body.
     */
    HttpClient.ContentWriter createFormDataWriter(MultiValueMap<String, String> formDataMap);

    HttpClient.ContentWriter createMultipartDataWriter(MultiValueMap<String, ?> multipartDataMap);

    HttpClient.ContentWriter createObjectWriter(Object obj);
}
