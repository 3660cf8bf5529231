package fr.valnoren.boot.web.http;

import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.UnsafeBiConsumer;
import fr.valnoren.boot.functional.UnsafeConsumer;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.serialization.XmlSerializer;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.util.Streams;
import fr.valnoren.boot.web.Urls;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpCookie;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

/**
 * Small HTTP client for consuming remote web services
 * through an abstraction to avoid dependency locking with frameworks or 3rd party libraries.
 */
public interface HttpClient {

    // -------- Exception ----------

    /**
     * Base exception of the HTTP client.
     */
    abstract class Exception extends IOException {

        private static final long serialVersionUID = -6108871418460006100L;

        /**
         * Constructs an instance of this class with the specified detail message.
         *
         * @param message The detail message.
         */
        protected Exception(final String message, final Throwable cause) {
            super(message, cause);
        }

        /**
         * Constructs an instance of this class with the specified detail message.
         *
         * @param message The detail message.
         */
        protected Exception(final String message) {
            super(message);
        }
    }

    /**
     * Exception sent when a non-2XX response is received.
     */
    class ResponseException extends Exception {

        private static final long serialVersionUID = -5385445229058605189L;

        /**
         * Being transient, the response is dropped on serialization, so a deserialized exception
         * returns null here.
         */
        @Getter
        private final transient Response<?> response;

        /**
         * Constructs an instance of this class with the specified detail response.
         *
         * @param response The response sent by the remote server.
         */
        public ResponseException(@NonNull final Response<?> response) {
            // The message looks like "[HTTP 404] Not Found".
            super("[HTTP " + response.getStatusCode() + "] " + response.getStatusMessage());
            this.response = response;
        }
    }

    /**
     * Connection error exception
     */
    class ConnectException extends Exception {

        private static final long serialVersionUID = -5385445229058605189L;

        public ConnectException(final Throwable cause) {
            super("Unable to connect.", cause);
        }
    }

    /**
     * Internal error exception
     */
    class InternalException extends Exception {

        private static final long serialVersionUID = -5385445229058605189L;

        public InternalException(final Throwable cause) {
            // The message is the cause's localized message, which is null when the cause has none.
            super(cause.getLocalizedMessage(), cause);
        }
    }

    // -------- RequestTransformer --------

    /**
     * Transform the request.
     */
    @FunctionalInterface
    interface RequestTransformer {

        /**
         * Identity that does nothing
         */
        RequestTransformer IDENTITY = request -> {};

        /**
         * Join all the provided {@link RequestTransformer}.
         *
         * @param requestTransformers Variable number of {@link RequestTransformer}
         * @return The joined {@link RequestTransformer} (to apply).
         */
        static RequestTransformer combine(RequestTransformer... requestTransformers) {
            // The array is wrapped, not copied, so later changes to it affect the combined
            // transformer.
            return combine(Arrays.asList(requestTransformers));
        }

        /**
         * Join all the provided {@link RequestTransformer}.
         *
         * @param requestTransformers {@link Iterable} of {@link RequestTransformer}
         * @return The joined {@link RequestTransformer} (to apply).
         */
        static RequestTransformer combine(Iterable<RequestTransformer> requestTransformers) {
            // The transformers run in iteration order every time the request is transformed. An
            // empty iterable gives a no-op.
            return request -> {
                for (final RequestTransformer requestTransformer : requestTransformers) {
                    requestTransformer.transform(request);
                }
            };
        }

        /**
         * Create a {@link RequestTransformer} that add an authorization header.
         *
         * @param authorization The authorization String i.e. "&lt;scheme&gt; &lt;content&gt;"
         * @return The {@link RequestTransformer}.
         */
        static RequestTransformer forAuthorization(final String authorization) {
            // Each run adds a value, e.g. AUTHORIZATION_BEARER + " " + token.
            return request -> request.getHeaderMap().add("Authorization", authorization);    // Add the authorization header
        }

        /**
         * Create a {@link RequestTransformer} that add an authorization header.
         *
         * @param authorization The authorization, formatted as the header value
         * @return The {@link RequestTransformer}.
         */
        static RequestTransformer forAuthorization(@NonNull final HttpAuthorization authorization) {
            return forAuthorization(authorization.format());
        }

        /**
         * Create a {@link RequestTransformer} that add a cookie.
         *
         * @param cookie The cookie to add to the header
         * @return The {@link RequestTransformer}.
         */
        static RequestTransformer forCookie(final HttpCookie cookie) {
            // The header value is the cookie's HttpCookie.toString() form.
            return request -> request.getHeaderMap().add("Cookie", cookie.toString());    // Add the cookie header
        }

        /**
         * Transform the request
         *
         * @param request The request to transform
         */
        void transform(Request request);
    }

    // -------- ContentReader --------

    /**
     * Read the response
     */
    @FunctionalInterface
    interface ContentReader<T> {

        /**
         * Create a {@link ContentReader} that does NOT read the response and return null.
         *
         * @return The new {@link ContentReader}
         */
        static <T> ContentReader<T> empty() {
            // The stream is left unread.
            return inputStream -> null;
        }

        /**
         * Create a {@link ContentReader<String>} that reads text content in the {@code Response}.
         *
         * @param charset The charset of the text
         * @return The new {@link ContentReader<String>}
         */
        static ContentReader<String> forText(@NonNull final Charset charset) {
            return inputStream -> IOStreams.readString(inputStream, charset);
        }

        /**
         * Create a {@link ContentReader} that reads JSON content in the {@code Response}.
         *
         * @param type The returning object type
         * @return The new {@link ContentReader<T>}
         */
        static <T> ContentReader<T> forJson(@NonNull final Class<? extends T> type) {
            final JsonSerializer serializer = new JsonSerializer();
            // One serializer serves every read of this reader. The buffering wrapper is not
            // closed, so the stream stays with the caller.
            return inputStream -> serializer.readObject(new BufferedInputStream(inputStream), type);
        }

        /**
         * Create a {@link ContentReader} that reads JSON content in the {@code Response}.
         *
         * @return The new {@link ContentReader}
         */
        static <T> ContentReader<T> forJson(@NonNull final ParameterizedTypeReference<? extends T> returnType) {
            final JsonSerializer serializer = new JsonSerializer();
            return inputStream -> (T) serializer.readObject(new BufferedInputStream(inputStream), returnType.getType());
        }

        /**
         * Create a {@link ContentReader} that reads XML content in the {@code Response}.
         *
         * @param type The returning object type
         * @return The new {@link ContentReader}
         */
        static <T> ContentReader<T> forXml(@NonNull final Class<T> type) {
            final XmlSerializer serializer = new XmlSerializer();
            return inputStream -> serializer.readObject(new BufferedInputStream(inputStream), type);
        }

        /**
         * Create a {@link ContentReader} that reads XML content in the {@code Response}.
         *
         * @return The new {@link ContentReader}
         */
        static <T> ContentReader<T> forXml(@NonNull final ParameterizedTypeReference<? extends T> returnType) {
            final XmlSerializer serializer = new XmlSerializer();
            return inputStream -> (T) serializer.readObject(new BufferedInputStream(inputStream), returnType.getType());
        }

        /**
         * Create a {@link ContentReader} that save the response to a file.
         *
         * @param path The file path to write to
         * @return The new {@link ContentReader}
         */
        static ContentReader<Void> forFile(@NonNull final Path path) {
            return inputStream -> {
                // Files.newOutputStream creates the file or truncates an existing one. The file
                // stream is closed here; the network stream is left to the caller.
                IOStreams.transfer(inputStream, Files.newOutputStream(path), /*closeInput=*/ false, /*closeOutput=*/ true);
                return null;
            };
        }

        /**
         * Read the response content
         *
         * @param inputStream The network stream from which to read content
         * @return The object read from stream
         * @throws IOException Thrown if deserialization to object fails
         */
        T read(InputStream inputStream) throws IOException;
    }

    // -------- ContentWriter --------

    /**
     * Write data to the request.
     */
    interface ContentWriter {

        /**
         * Construct a {@link ContentWriter}.
         *
         * @param contentType The content type of the request (i.e. "application/json..." or "format/pdf")
         * @param writer      The data to write to the request
         * @return The {@link ContentWriter}.
         */
        static ContentWriter of(final String contentType, @NonNull final UnsafeConsumer<OutputStream, IOException> writer) {
            // A null content type makes createRequest send this writer unchanged, with no
            // Content-Type or Content-Length header.
            return new ContentWriter() {

                @Override
                public String getContentType() {
                    return contentType;
                }

                @Override
                public void write(final OutputStream outputStream) throws IOException {
                    writer.accept(outputStream);
                }
            };
        }

        /**
         * Create a {@link ContentWriter} that does NOT write data to the {@link Request}.
         *
         * @return The new {@link ContentWriter}
         */
        static ContentWriter empty() {
            // The null content type means createRequest adds no body headers at all.
            return ContentWriter.of(null, /*ignore=*/ outputStream -> {
            });
        }

        /**
         * Create a {@link ContentWriter} that writes binary data in the {@link Request}.
         *
         * @param data        The data to write to the request body
         * @param contentType The request body content type
         * @return The new {@link ContentWriter}
         */
        static ContentWriter forBinary(@NonNull final byte[] data, final String contentType) {
            return ContentWriter.of(contentType, outputStream -> {
                // The target stream is left open so more data can follow.
                IOStreams.transfer(new ByteArrayInputStream(data), outputStream, /*closeInput=*/ false, /*closeOutput=*/ false);
            });
        }

        /**
         * Create a {@link ContentWriter} that writes text data in the {@link Request}.
         *
         * @param s           The data to write to the request body
         * @param charset     The encoding charset
         * @param contentType The request body content type
         * @return The new {@link ContentWriter}
         */
        static ContentWriter forText(@NonNull final String s, @NonNull final Charset charset, final String contentType) {
            // The text is encoded once, when the writer is created.
            return forBinary(s.getBytes(charset), contentType);
        }

        /**
         * Create a {@link ContentWriter} that writes JSON data in the {@link Request}.
         *
         * @param o The object to serialize as JSON format and to write
         * @return The new {@link ContentWriter}
         */
        static ContentWriter forJson(final Object o) {
            final JsonSerializer serializer = new JsonSerializer();
            // The object is serialized when write runs, so its state at that moment is what is
            // sent.
            return ContentWriter.of("application/json", outputStream -> serializer.writeObject(outputStream, o));
        }

        /**
         * Create a {@link ContentWriter} that writes XML data in the {@link Request}.
         *
         * @param o The object to serialize as XML format and to write
         * @return The new {@link ContentWriter}
         */
        static ContentWriter forXml(final Object o) {
            final XmlSerializer serializer = new XmlSerializer();
            return ContentWriter.of("text/xml", outputStream -> serializer.writeObject(outputStream, o));
        }

        /**
         * Create a {@link ContentWriter} that write "application/x-www-form-urlencoded" data in the {@link Request}.
         *
         * @param formDataMap The data to write to the request body
         * @return The new {@link ContentWriter}
         */
        static ContentWriter forFormData(@NonNull final MultiValueMap<String, String> formDataMap) {
            // The form data is encoded now, not when the request is written.
            final String encodedFormData = Urls.toEncodedData(formDataMap);
            return forText(encodedFormData, StandardCharsets.UTF_8, "application/x-www-form-urlencoded");
        }

        /**
         * Create a {@link ContentWriter} that write "multipart/form-data" data in the {@link Request} content.
         *
         * @param multipartDataMap The parts to write to the request body
         * @param defaultPartHandler   The data handler (writer) for data part other than {@link FilePart}
         * @return The new {@link ContentWriter}
         */
        static ContentWriter forMultipartData(@NonNull final MultiValueMap<String, ?> multipartDataMap,
                                              @NonNull final Function<Object, ContentWriter> defaultPartHandler) {
            // A fresh boundary is made per writer, and repeated writes reuse it. The header reads
            // "multipart/form-data; boundary=<uuid>".
            final String boundary = UUID.randomUUID().toString();
            final String contentType = String.format("%s; boundary=%s", "multipart/form-data", boundary);
            return ContentWriter.of(contentType, outputStream -> {

                // Wrap the outputStream into a not closing PrintStream (printf, print)
                final PrintStream printer = new PrintStream(outputStream, /*autoFlush=*/ false, StandardCharsets.UTF_8.name());

                // Declare a local function to print a header line
                final UnsafeBiConsumer<String, String, IOException> headerPrinter =
                        (name, headerValue) ->
                                printer.printf("%s: %s\r\n", name, headerValue);

                // Every value is its own part, so a key with several values yields several parts
                // under the same name.
                for (final Map.Entry<String, ?> part : Streams.toIterable(multipartDataMap.flatEntries())) {
                    printer.printf("--%s\r\n", boundary);
                    final Object value = part.getValue();
                    if (value instanceof FilePart) {
                        final FilePart filePart = (FilePart) value;
                        headerPrinter.accept("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", part.getKey(), filePart.getOriginalFileName()));
                        headerPrinter.accept("Content-Type", filePart.getContentType());
                        printer.print("\r\n");
                        printer.flush();    // To flush the print buffer before writing the inputstream in the outputstream to avoid confusing order

                        // The file's input stream is closed after its content is copied.
                        IOStreams.transfer(filePart.getInputStream(), printer, /*closeInput=*/ true, /*closeOutput=*/ false);  // Transfer the file contents
                        printer.print("\r\n");
                    } else {
                        headerPrinter.accept("Content-Disposition", String.format("form-data; name=\"%s\"", part.getKey()));

                        // Get the data handler (writer) for this part
                        final ContentWriter contentWriter = defaultPartHandler.apply(value);

                        // Get the header
                        final String partContentType = contentWriter.getContentType();
                        // The part's Content-Type line is written only when its writer declares
                        // one.
                        if (partContentType != null) {
                            headerPrinter.accept("Content-Type", partContentType);
                        }

                        printer.print("\r\n");
                        printer.flush();    // To flush the print buffer before writing in the outputstream to avoid confusing order

                        // Write the part (content)
                        contentWriter.write(outputStream);
                        // The CRLF ends the part content before the next boundary line.
                        printer.print("\r\n");
                    }
                }
                // With no parts nothing at all is written, not even the closing boundary.
                if (!multipartDataMap.isEmpty()) {    // At least one part has been sent
                    printer.printf("--%s--\r\n", boundary);    // Finish the request body
                    printer.flush();
                }
                if (printer.checkError()) {
                    throw new IOException("Unable to write the multipart content.");
                }
            });
        }

        /**
         * Null means createRequest neither adds a Content-Type nor pre-serializes the body.
         */
        String getContentType();

        void write(OutputStream outputStream) throws IOException;
    }

    // -------- FilePart --------

    interface FilePart extends Nameable {

        static FilePart of(final Path path) {
            return new SimpleHttpFilePart(path);
        }

        static FilePart of(final String name, final Path path) {
            return new SimpleHttpFilePart(name, path);
        }

        static FilePart of(final String name, final String fileName, final Path path) {
            return new SimpleHttpFilePart(name, fileName, path);
        }

        static FilePart of(final String name, final String fileName, final String contentType, final byte[] data) {
            return new SimpleHttpFilePart(name, fileName, contentType, data);
        }

        /**
         * This is sent as the filename in the part's Content-Disposition header.
         */
        String getOriginalFileName();

        boolean isEmpty();

        long getSize();

        String getContentType();

        /**
         * The multipart writer closes this stream after copying it.
         */
        InputStream getInputStream() throws IOException;
    }

    // -------- Response --------

    /**
     * Response data
     *
     * @param <T> The returned content object class
     */
    interface Response<T> {

        int getStatusCode();

        String getStatusMessage();

        MultiValueMap<String, String> getHeaderMap();

        T getContent();

        default List<HttpCookie> getCookies() {
            // Every Set-Cookie value is parsed. When the header is absent the result is
            // an empty list.
            final List<String> cookieHeaders = getHeaderMap().get("Set-Cookie");
            if (cookieHeaders == null) {
                return Collections.emptyList();
            }
            final List<HttpCookie> cookies = new ArrayList<>();
            for (final String cookieHeader : cookieHeaders) {
                cookies.addAll(HttpCookies.parse(cookieHeader));
            }
            return cookies;
        }

        default boolean isSuccess() {
            return HttpStatusCodes.isSuccess(getStatusCode());
        }

        default boolean isError() {
            return HttpStatusCodes.isError(getStatusCode());
        }

        /**
         * Any status that is not a success becomes a ResponseException carrying this response.
         */
        default Result<T, Exception> toResult() {
            return HttpStatusCodes.isSuccess(getStatusCode())
                    ? Result.of(getContent())
                    : Result.error(new ResponseException(this));
        }
    }

    // ================ Methods ================

    // -------- get --------

    /**
     * Make a HTTP GET request.
     *
     * @param url             The request URL
     * @param queryParameterMap   The query parameters to send to the URL
     * @param contentReader   The data reader to read the response body
     * @return The response content read by the content reader
     * @throws Exception Thrown if the request fails or the response is not a success
     */
    default <T> T get(final String url, final MultiValueMap<String, String> queryParameterMap, final ContentReader<T> contentReader) throws Exception {
        return get(url, queryParameterMap, null, contentReader);
    }

    /**
     * Make a HTTP GET request.
     *
     * @param url             The request URL
     * @param queryParameterMap   The query parameters to send to the URL
     * @param headerMap       The header key/value pairs to add to the request
     * @param contentReader   The data reader to read the response body
     * @return The response content read by the content reader
     * @throws Exception Thrown if the request fails or the response is not a success
     */
    default <T> T get(final String url,
                      final MultiValueMap<String, String> queryParameterMap,
                      final MultiValueMap<String, String> headerMap,
                      final ContentReader<T> contentReader) throws Exception {
        // A GET is sent with no body writer.
        return get(url, queryParameterMap, headerMap, /*contentWriter=*/ null, contentReader);
    }

    /**
     * Make a HTTP GET request.
     *
     * @param url             The request URL
     * @param queryParameterMap   The query parameters to send to the URL
     * @param headerMap       The header key/value pairs to add to the request
     * @return The response content read by the content reader
     * @throws Exception Thrown if the request fails or the response is not a success
     */
    default <T> T get(final String url,
                      final MultiValueMap<String, String> queryParameterMap,
                      final MultiValueMap<String, String> headerMap,
                      final ContentWriter contentWriter,
                      final ContentReader<T> contentReader) throws Exception {
        // Non-success statuses come back as a ResponseException through toResult().
        return execute(createRequest(HttpMethod.GET, url, queryParameterMap, headerMap, contentWriter), contentReader)
                .toResult()
                .orElseThrow();
    }

    // -------- post --------

    default <T> T post(final String url, final ContentWriter contentWriter, final ContentReader<T> contentReader) throws Exception {
        return post(url, /*queryParameters=*/ null, /*headerMap=*/ null, contentWriter, contentReader);
    }

    /**
     * Make a HTTP POST request.
     *
     * @param url             The request URL
     * @param queryParameterMap   The query parameters to send to the URL
     * @param headerMap       The header key/value pairs to add to the request
     * @return The response content read by the content reader
     * @throws Exception Thrown if the request fails or the response is not a success
     */
    default <T> T post(@NonNull final String url,
                       final MultiValueMap<String, String> queryParameterMap,
                       final MultiValueMap<String, String> headerMap,
                       final ContentWriter contentWriter,
                       final ContentReader<T> contentReader) throws Exception {
        return execute(createRequest(HttpMethod.POST, url, queryParameterMap, headerMap, contentWriter), contentReader)
                .toResult()
                .orElseThrow();
    }

    // -------- download --------

    default void download(final String url, @NonNull final Path path) throws Exception {
        // The body is saved to the path and nothing is returned.
        download(HttpMethod.GET, url, null, null, null, /*contentReader=*/ ContentReader.forFile(path));
    }

    /**
     * Download something though a GET request.
     *
     * @param url           The request URL
     * @param contentReader The content reader
     */
    default void download(final String url, final ContentReader<Void> contentReader) throws Exception {
        download(HttpMethod.GET, url, null, null, null, contentReader);
    }

    /**
     * Download something though a GET request.
     *
     * @param url           The request URL
     * @param contentWriter The content writer
     * @param contentReader The content reader
     * @return The file content
     */
    default <T> T download(final String url, final ContentWriter contentWriter, final ContentReader<T> contentReader) throws Exception {
        return download(HttpMethod.GET, url, null, null, contentWriter, contentReader);
    }

    /**
     * Download something.
     *
     * @param method          The http method to use
     * @param url             The request URL
     * @param queryParameterMap   The query parameters to send to the URL
     * @param headerMap       The header key/value pairs to add to the request
     * @param contentWriter   The data writer to write the request body
     * @param contentReader   The content reader
     * @return The file content
     */
    default <T> T download(final HttpMethod method,
                           final String url,
                           final MultiValueMap<String, String> queryParameterMap,
                           final MultiValueMap<String, String> headerMap,
                           final ContentWriter contentWriter,
                           final ContentReader<T> contentReader) throws Exception {
        return execute(createRequest(method, url, queryParameterMap, headerMap, contentWriter), contentReader)
                .toResult()
                .orElseThrow();
    }

    // -------- upload --------

    default void upload(final String url, @NonNull final List<? extends FilePart> fileParts) throws Exception {

        // Organize the fileparts into a multi value map
        final MultiValueLinkedHashMap<String, Object> multiValueMap = new MultiValueLinkedHashMap<>(fileParts.size());
        for (final FilePart filePart : fileParts) {
            // Parts are keyed by their name, in list order, so duplicate names become several
            // values under one key.
            multiValueMap.add(filePart.getName(), filePart);
        }

        // Every value is a FilePart, so this handler is never asked for a writer.
        final ContentWriter writer = ContentWriter.empty();

        upload(HttpMethod.POST,
                url,
                multiValueMap,
                obj -> writer,
                ContentReader.empty()
        );
    }

    /**
     * Upload FileParts by using the "multipart/form-data".
     *
     * @param method          The HTTP method to use
     * @param url             The file upload handler URL
     * @param multipartDataMap    The map of name/value (pair or file parts)
     * @param defaultPartHandler  The data handler (writer) for data part other than {@link FilePart}
     * @param contentReader   The data reader to read the response body
     * @return The server response
     */
    default <T> T upload(final HttpMethod method,
                         final String url,
                         final MultiValueMap<String, ?> multipartDataMap,
                         final Function<Object, ContentWriter> defaultPartHandler,
                         final ContentReader<T> contentReader) throws Exception {
        return upload(method, url, /*queryParameters=*/ null, /*headerMap=*/ null, multipartDataMap, defaultPartHandler, contentReader);
    }

    /**
     * Upload FileParts by using the "multipart/form-data".
     *
     * @param method          The HTTP method to use
     * @param url             The file upload handler URL
     * @param queryParameterMap   The query parameters to send to the URL
     * @param headerMap       The header key/value pairs to add to the request
     * @param multipartDataMap    The map of name/value (pair or file parts)
     * @param defaultPartHandler  The data handler (writer) for data part other than {@link FilePart}
     * @param contentReader   The data reader to read the response body
     * @return The server response
     */
    default <T> T upload(final HttpMethod method,
                         final String url,
                         final MultiValueMap<String, String> queryParameterMap,
                         final MultiValueMap<String, String> headerMap,
                         final MultiValueMap<String, ?> multipartDataMap,
                         final Function<Object, ContentWriter> defaultPartHandler,
                         final ContentReader<T> contentReader) throws Exception {
        // The multipart content type stops createRequest from pre-serializing. The body is written
        // at send time with no Content-Length.
        return execute(createRequest(method, url, queryParameterMap, headerMap, ContentWriter.forMultipartData(multipartDataMap, defaultPartHandler)), contentReader)
                .toResult()
                .orElseThrow();
    }

    // -------- delete --------

    /**
     * Make a HTTP DELETE request.
     *
     * @param url             The request URL
     * @param contentWriter   The data writer to write the request body
     * @return The response content read by the content reader
     * @throws Exception Thrown if the request fails or the response is not a success
     */
    default <T> T delete(final String url,
                         final ContentWriter contentWriter,
                         final ContentReader<T> contentReader) throws Exception {
        return delete(url, /*queryParameterMap=*/ null, /*headerMap=*/ null, contentWriter, contentReader);
    }

    default <T> T delete(final String url,
                         final MultiValueMap<String, String> queryParameterMap,
                         final MultiValueMap<String, String> headerMap,
                         final ContentWriter contentWriter,
                         final ContentReader<T> contentReader) throws Exception {
        return execute(createRequest(HttpMethod.DELETE, url, queryParameterMap, headerMap, contentWriter), contentReader)
                .toResult()
                .orElseThrow();
    }

    // ---- execute ----

    /**
     * Execute the request.
     *
     * @param request       The request to execute
     * @param contentReader The response reader
     * @param <T>           The object returned type
     * @return The object data
     */
    <T> Response<T> execute(Request request, ContentReader<T> contentReader) throws Exception;

    /**
     * The timeout to establish connections, in milliseconds (0 means no timeout).
     */
    int getConnectTimeout();

    void setConnectTimeout(int timeout);

    /**
     * The timeout to read responses, in milliseconds (0 means no timeout).
     */
    int getReadTimeout();

    void setReadTimeout(int timeout);

    // ---------------- Helper ----------------

    /**
     * Add default header values and serialize the content.
     *
     * @param method        The HTTP method
     * @param url           The target URL
     * @param queryParameterMap The search query parameters that will be encoded
     * @param headerMap     The map of key/value pairs to add to the request
     * @param contentWriter The content writer, may be null
     * @return The created request
     */
    default Request createRequest(@NonNull final HttpMethod method,
                                  @NonNull final String url,
                                  final MultiValueMap<String, String> queryParameterMap,
                                  final MultiValueMap<String, String> headerMap,
                                  final ContentWriter contentWriter) throws Exception {

        // Construct the headers
        final MultiValueLinkedHashMap<String, String> mutableHeaderMap =
                headerMap != null ? new MultiValueLinkedHashMap<>(headerMap) : new MultiValueLinkedHashMap<>(4);

        // Declare a default "User-Agent" header if not defined
        if (!mutableHeaderMap.containsKey("User-Agent")) {
            // The defaults are added only when the caller supplied no such header.
            mutableHeaderMap.add("User-Agent", HttpHeaderValues.DEFAULT_USER_AGENT);
        }

        // Declare a default "accept" header if not defined
        if (!mutableHeaderMap.containsKey("Accept")) {
            mutableHeaderMap.add("Accept", HttpHeaderValues.ACCEPT_ALL);
        }

        // Serialize the content outside the connection
        byte[] content = null;
        String contentType = null;
        // A writer with a null content type skips this block and is passed to the request
        // unchanged.
        if (contentWriter != null && (contentType = contentWriter.getContentType()) != null) {

            mutableHeaderMap.add("Content-Type", contentType);

            // ---- Content ----
            // Multipart content is not pre-serialized but written directly to the stream
            if (!contentType.startsWith("multipart/")) {
                // Serializing in memory first makes writer failures surface as InternalException
                // before any connection. It also gives the length for Content-Length.
                try (final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    contentWriter.write(bos);
                    content = bos.toByteArray();
                } catch (final IOException ex) {
                    throw new InternalException(ex);
                }
            }
        }

        if (content != null) {    // The request content was pre-serialized
            // The length counts bytes, not characters: "héllo" in UTF-8 gives "6".
            mutableHeaderMap.add("Content-Length", Integer.toString(content.length));
        }

        // The pre-serialized bytes replace the original writer so it runs only once. A null query
        // map becomes an empty one.
        return new SimpleHttpRequest(
                method,
                url,
                queryParameterMap != null ? queryParameterMap : MultiValueMap.empty(),
                mutableHeaderMap,
                content != null ? ContentWriter.forBinary(content, contentType) : contentWriter
        );
    }

    // -------- Request --------

    interface Request {

        HttpMethod getMethod();

        String getUrl();

        MultiValueMap<String, String> getQueryParameterMap();

        MultiValueMap<String, String> getHeaderMap();

        ContentWriter getContentWriter();
    }
}
