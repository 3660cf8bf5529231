/*
 * Implements the REST client contract on Spring's reactive WebClient. invokeResponse builds a
 * SimpleHttpRequest, lets the optional transformer change it, and converts it with
 * toRequestBodySpec into a WebClient request. It then takes one of two paths. Readers from
 * createObjectReader let WebClient decode the body into a Mono, which is blocked on. Any other
 * reader gets the raw bytes through a pipe on a pool thread. Error statuses and transport failures
 * are turned into E by errorMapper, and each timeout setter rebuilds the shared WebClient.
 */
package fr.valnoren.boot.spring.web.rest;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.functional.Box;
import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.spring.reflect.SpringParameterizedTypeReference;
import fr.valnoren.boot.spring.web.http.HttpClientConnector;
import fr.valnoren.boot.spring.web.http.configurer.HttpClientTimeoutConfigurer;
import fr.valnoren.boot.util.Arrays;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpMethod;
import fr.valnoren.boot.web.http.SimpleHttpRequest;
import fr.valnoren.boot.web.http.SimpleHttpResponse;
import fr.valnoren.boot.web.rest.RestError;
import fr.valnoren.boot.web.rest.RestWebClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.reactivestreams.Publisher;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ReactiveHttpOutputMessage;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.http.client.reactive.ClientHttpRequest;
import org.springframework.util.MultiValueMapAdapter;
import org.springframework.web.reactive.function.BodyInserter;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.publisher.Flux;
import reactor.core.publisher.FluxSink;
import reactor.core.publisher.Mono;

public class ReactiveRestWebClient<E extends Exception> implements RestWebClient<E> {

    @Getter
    private final URL serviceUrl;
    @Getter
    private final RestError.Mapper<E> errorMapper;
    @Getter
    private int connectTimeout;
    /**
     * The delegate is rebuilt at once, so the new value applies to every request whose spec is
     * built after this call; values are milliseconds, as the constructor's defaults show.
     */
    public void setConnectTimeout(final int timeout) {
        this.connectTimeout = timeout;
        delegate = createWebClient(connectTimeout, readTimeout);
    }
    @Getter
    private int readTimeout;
    public void setReadTimeout(final int timeout) {
        this.readTimeout = timeout;
        delegate = createWebClient(connectTimeout, readTimeout);
    }
    private final HttpClient.RequestTransformer requestTransformer;
    /**
     * Replaced by both timeout setters and read once per request in toRequestBodySpec.
     */
    private WebClient delegate;

    public ReactiveRestWebClient(@NonNull final URL serviceUrl, @NonNull final RestError.Mapper<E> errorMapper, final HttpClient.RequestTransformer requestTransformer) {
        this.serviceUrl = serviceUrl;
        this.errorMapper = errorMapper;
        // Defaults are 30 s to connect and 20 s to read, stored as 30000 and 20000 ms.
        connectTimeout = (int)TimeUnit.SECONDS.toMillis(30);
        readTimeout = (int)TimeUnit.SECONDS.toMillis(20);
        this.requestTransformer = requestTransformer;
        // Built only after both timeouts are set, since createWebClient receives them as
        // arguments.
        delegate = createWebClient(connectTimeout, readTimeout);
    }

    /**
     * Appends a timeout configurer after the default configurers and uses serviceUrl as the base
     * URL of every request.
     */
    private WebClient createWebClient(final int connectTimeout, final int readTimeout) {
        final var configurers = Lists.addLast(HttpClientConnector.getDefaultConfigurers(),
            new HttpClientTimeoutConfigurer(connectTimeout, readTimeout));

        return WebClient.builder()
            .baseUrl(serviceUrl.toString())
            .clientConnector(HttpClientConnector.from(configurers))
            .build();
    }


    @Override
    public <T> HttpClient.Response<T> invokeResponse(@NonNull final HttpMethod method, @NonNull final String route, final MultiValueMap<String, String> queryParameterMap, final MultiValueMap<String, String> headerMap,
                                                     final HttpClient.ContentWriter contentWriter, @NonNull final HttpClient.ContentReader<T> contentReader) throws E {
        final var request = new SimpleHttpRequest(method,
            Urls.isRelative(route) ? serviceUrl.toString() + route : route,
            queryParameterMap != null ? queryParameterMap : new MultiValueLinkedHashMap<>(),
            headerMap != null ? headerMap : new MultiValueLinkedHashMap<>(),
            contentWriter);

        // Runs before conversion, so its changes to URL, parameters, headers or writer reach the
        // WebClient request.
        if (requestTransformer != null)
            requestTransformer.transform(request);

        final var requestBodySpec = toRequestBodySpec(request, contentReader);
        // Adapters carry a Mono extractor, so they take the decoded path; any other reader needs
        // the raw stream.
        return contentReader instanceof ContentReaderAdapter adapter
            ? executeMonoRequest(requestBodySpec, (BodyExtractor<Mono<T>>)adapter.getDelegate())
            : executeFluxRequest(requestBodySpec, contentReader);
    }

    /**
     * Query parameters are attached only when present, and Accept is JSON for adapter readers and
     * any type otherwise. Each header key is sent with all its values, and the writer's content
     * type is set before the body.
     */
    protected WebClient.RequestBodySpec toRequestBodySpec(final HttpClient.Request request, final HttpClient.ContentReader<?> contentReader) {

        final var queryParameterMap = request.getQueryParameterMap();
        final var headerMap = request.getHeaderMap();
        final var contentWriter = request.getContentWriter();

        final var contentType = contentWriter != null ? toMediaType(contentWriter.getContentType()) : null;

        final var bodySpec = delegate
                .method(toHttpMethod(request.getMethod()))
                .uri(request.getUrl(), builder -> (!queryParameterMap.isEmpty() ? builder.queryParams(new MultiValueMapAdapter<>(queryParameterMap)) : builder).build())
                .accept(contentReader instanceof ContentReaderAdapter ? MediaType.APPLICATION_JSON : MediaType.ALL);

        if (headerMap != null) {
            for (var header : headerMap.entrySet())
                bodySpec.header(header.getKey(), header.getValue().toArray(Arrays.EMPTY_STRING));
        }

        if (contentType != null)
            bodySpec.contentType(contentType);

        if (contentWriter == null)
            return bodySpec;

        // Adapter writers already hold a Spring inserter; other writers are run now into a buffer
        // by toBodyInserter.
        if (contentWriter instanceof ContentWriterAdapter contentWriterAdapter) {
            bodySpec.body((BodyInserter) contentWriterAdapter.getDelegate());
            return bodySpec;
        }

        bodySpec.body(toBodyInserter(contentWriter));
        return bodySpec;
    }

    /**
     * The writer runs synchronously here, before the request is sent, and its bytes are kept in
     * the adapter's replayed Flux. A writer IOException becomes an error signal, so the request
     * fails when the body is subscribed. Closing the stream after the return value is built
     * completes the Flux, and a close failure becomes IllegalStateException.
     */
    private BodyInserter<Publisher<ByteBuffer>, ReactiveHttpOutputMessage> toBodyInserter(final HttpClient.ContentWriter contentWriter) {
        try (final var outputStream = new OutputStreamAdapter()) {
            try {
                contentWriter.write(outputStream);
            } catch (IOException ex) {
                outputStream.getFluxSink().error(ex);
            }
            return BodyInserters.fromPublisher(outputStream.getFlux(), ByteBuffer.class);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The Box captures the ClientResponse so status and headers can be returned with the body. An
     * error status becomes WebClientResponseException, is mapped to E and travels as the error
     * signal. The catch unwraps Rethrowable: a WebClientException is typed only as such, so it
     * goes to the Throwable overload with status -1, and anything else is the already mapped E.
     */
    protected <T> HttpClient.Response<T> executeMonoRequest(@NonNull final WebClient.RequestBodySpec request, @NonNull final BodyExtractor<Mono<T>> bodyExtractor) throws E {
        try {
            final var boxedClientResponse = new Box<ClientResponse>();
            final var result = request.exchangeToMono(response -> {
                    boxedClientResponse.setValue(response);

                    return !response.statusCode().isError() ? bodyExtractor.extract(response) :
                        response.createException().flatMap(ex -> Mono.error(toException(ex)));
                })
                .doOnError(ex -> { throw new Rethrowable(ex); })
                .block();

            // block yields null for an empty body, so the content may be null.
            return toResponse(boxedClientResponse.getValue(), result);
        } catch (Rethrowable ex) {
            final var cause = ex.getCause();
            throw cause instanceof WebClientException wex ? toException(wex) : (E)cause;
        }
    }

    protected <T> HttpClient.Response<T> executeFluxRequest(@NonNull final WebClient.RequestBodySpec request, @NonNull final HttpClient.ContentReader<T> contentReader) throws E {
        // The response body is piped to the content reader, which runs on another thread
        try (final var pis = new PipedInputStream(32*1024)) {
            // Connected before the reader starts: reading an unconnected pipe fails and closes it.
            final var pos = new PipedOutputStream(pis);
            // The reader closes its end when done, whether it succeeds or throws.
            final var reader = ForkJoinPool.commonPool().submit(() -> {
                try (pis) {
                    return contentReader.read(pis);
                }
            });

            final var boxedClientResponse = new Box<ClientResponse>();
            try (pos) {
                // Each buffer is released once written to the pipe. Leaving the try closes pos,
                // which gives the reader end-of-stream.
                DataBufferUtils.write(executeFluxRequest(request, (ClientResponse response) -> {
                            boxedClientResponse.setValue(response);
                            return response.bodyToFlux(DataBuffer.class);
                        }), pos)
                    .doOnNext(DataBufferUtils.releaseConsumer())
                    .doOnError(ex -> { throw new Rethrowable(ex); })
                    .blockLast();
            } catch (Rethrowable ex) {
                final var cause = ex.getCause();
                throw cause instanceof WebClientException wex ? toException(wex) : (E)cause;
            }

            // get waits for the reader. Its failure arrives as ExecutionException and, like pipe
            // IOException or interruption, is mapped with status -1.
            return toResponse(boxedClientResponse.getValue(), reader.get());
        } catch (ExecutionException | IOException | InterruptedException ex) {
            throw toException(ex);
        }
    }

    /**
     * An error status becomes an error Flux carrying the mapped E, which the caller's catch
     * receives as the cause.
     */
    protected <T> Flux<T> executeFluxRequest(@NonNull final WebClient.RequestBodySpec request, @NonNull final BodyExtractor<Flux<T>> bodyExtractor) throws E {
        return request.exchangeToFlux(response -> !response.statusCode().isError() ? bodyExtractor.extract(response) :
            response.createException().flatMapMany(ex -> Mono.error(toException(ex))));
    }

    /**
     * Takes the ClientResponse and returns the decoded body publisher; only used by the two
     * adapters and the piped path.
     */
    @FunctionalInterface
    private interface BodyExtractor<T> {
        T extract(ClientResponse response);
    }

    /**
     * Copies status and headers, e.g. 404 gives reason "Not Found".
     */
    private <T> HttpClient.Response<T> toResponse(final ClientResponse clientResponse, final T content) {
        final var statusCode = clientResponse.statusCode().value();
        // The reason phrase comes from HttpStatus.resolve; codes HttpStatus does not know get an
        // empty one.
        final var status = HttpStatus.resolve(statusCode);
        return new SimpleHttpResponse(statusCode, status != null ? status.getReasonPhrase() : "",
            MultiValueMap.fromMap(clientResponse.headers().asHttpHeaders()), content);
    }

    private E toException(final Throwable cause) {
        // Status -1 marks a failure without an HTTP response; the message is the cause's localized
        // message, or the innermost cause's name when there is none (a read timeout).
        return errorMapper.toException(new SimpleHttpResponse(-1, Objects.toString(cause.getLocalizedMessage(),
            NestedExceptionUtils.getMostSpecificCause(cause).toString()), MultiValueMap.empty(), null));
    }
    /**
     * Keeps status, status text, headers and body text so errorMapper can read the server's error
     * payload.
     */
    private E toException(final WebClientResponseException ex) {
        return errorMapper.toException(new SimpleHttpResponse(ex.getStatusCode().value(), ex.getStatusText(),
            MultiValueMap.fromMap(ex.getHeaders()), ex.getResponseBodyAsString()));
    }

    /**
     * Maps each supported method to the Spring constant of the same name.
     */
    protected org.springframework.http.HttpMethod toHttpMethod(final HttpMethod method) {
        return switch (method) {
            case GET -> org.springframework.http.HttpMethod.GET;
            case POST -> org.springframework.http.HttpMethod.POST;
            case PUT -> org.springframework.http.HttpMethod.PUT;
            case PATCH -> org.springframework.http.HttpMethod.PATCH;
            case DELETE -> org.springframework.http.HttpMethod.DELETE;
        };
    }

    /**
     * A null type stays null, so no Content-Type is set; a malformed one makes parseMediaType
     * throw.
     */
    protected MediaType toMediaType(final String bodyContentType) {
        return bodyContentType != null ? MediaType.parseMediaType(bodyContentType) : null;
    }

    @Override
    public HttpClient.ContentWriter createFormDataWriter(@NonNull final MultiValueMap<String, String> formDataMap) {
        // The inserter encodes the map when the body is sent; the content type is fixed.
        return new ContentWriterAdapter("application/x-www-form-urlencoded", BodyInserters.fromFormData(new MultiValueMapAdapter(formDataMap)));
    }

    @Override
    public HttpClient.ContentWriter createMultipartDataWriter(@NonNull final MultiValueMap<String, ?> multipartDataMap) {
        // Each flattened entry becomes one part. FilePart values become stream resources with
        // their content type and file name when given, and other values are passed to the builder
        // unchanged. The file stream is opened here, when the writer is created, and an
        // IOException becomes IllegalStateException.
        final var bodyBuilder = new MultipartBodyBuilder();
        multipartDataMap.flatEntries().forEach(entry -> {
            final var name = entry.getKey();
            final var value = entry.getValue();
            if (value instanceof HttpClient.FilePart filePart) {
                final var fileName = filePart.getOriginalFileName();
                final var contentType = filePart.getContentType();

                try {
                    // InputStreamResource alone reports no file name, and its default
                    // contentLength reads the whole stream. The overrides take both from the
                    // FilePart so the stream is left for the body.
                    final var partBuilder = bodyBuilder.part(name, new InputStreamResource(filePart.getInputStream()) {
                        public String getFilename() {
                            return fileName;
                        }

                        public long contentLength() throws IOException {
                            return filePart.getSize();
                        }
                    });

                    if (contentType != null)
                        partBuilder.contentType(toMediaType(contentType));

                    if (fileName != null)
                        partBuilder.filename(fileName);
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            } else
                bodyBuilder.part(name, value);
        });
        // The builder's parts are fixed into the inserter here.
        return new ContentWriterAdapter("multipart/form-data", BodyInserters.fromMultipartData(bodyBuilder.build()));
    }

    @Override
    public <T> HttpClient.ContentReader<T> createObjectReader(@NonNull final Class<? extends T> returnType) {
        // Looked up by name each time a reader is created.
        final var objectMapper = Component.get("restObjectMapper", ObjectMapper.class);
        // For String the body is read as text and then parsed as a JSON string, e.g. the body
        // "\"abc\"" yields abc. Other types are decoded directly by WebClient's codecs.
        return new ContentReaderAdapter<>(returnType == String.class ?
            // When string is returned we assume that a json string is returned so we need a parse step
            response -> response.bodyToMono(returnType).map(value -> Result.of(() -> objectMapper.<String>readValue((String) value, String.class)).get())
          : response -> response.bodyToMono(returnType));
    }

    @Override
    public <T> HttpClient.ContentReader<T> createObjectReader(@NonNull final ParameterizedTypeReference<? extends T> returnType) {
        // The reference is wrapped so Spring can decode generic types such as lists of objects.
        return new ContentReaderAdapter<>(response -> response.bodyToMono(new SpringParameterizedTypeReference<>(returnType)));
    }

    @Override
    public HttpClient.ContentWriter createObjectWriter(final Object obj) {
        // obj is serialised as JSON by WebClient's codecs when the body is sent.
        return new ContentWriterAdapter(MediaType.APPLICATION_JSON_VALUE, BodyInserters.fromValue(obj));
    }

    /**
     * Marks readers for the decoded path; invokeResponse uses the delegate and never calls read on
     * them.
     */
    @RequiredArgsConstructor
    public static class ContentReaderAdapter<T> implements HttpClient.ContentReader<T> {

        @NonNull
        @Getter
        private final BodyExtractor<?> delegate;

        @Override
        public T read(final InputStream inputStream) throws IOException {
            throw new UnsupportedOperationException();
        }
    }

    @RequiredArgsConstructor
    public static class ContentWriterAdapter implements HttpClient.ContentWriter {

        @Getter
        private final String contentType;

        @NonNull
        @Getter
        private final BodyInserter<?, ? super ClientHttpRequest> delegate;

        @Override
        public void write(final OutputStream outputStream) throws IOException {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Collects written bytes in a replayed Flux. getFlux replays, when subscribed, the bytes written
     * and then the completion or the writer's error.
     */
    private static class OutputStreamAdapter extends OutputStream {

        /**
         * Assigned by the create callback during connect in the constructor.
         */
        @Getter
        private FluxSink<ByteBuffer> fluxSink;
        private final Flux<ByteBuffer> flux;
        public Publisher<ByteBuffer> getFlux() {
            return flux;
        }

        /**
         * The replay is connected at once, so fluxSink is set before anything is written.
         */
        public OutputStreamAdapter() {
            // replay() with no size keeps every element, so the request body, subscribed later,
            // sees all bytes.
            final var replay = Flux.<ByteBuffer>create(sink -> {
                fluxSink = sink;
            }).replay();
            replay.connect();
            flux = replay;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{ (byte)b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The bytes are copied, so the caller may reuse its array before the body is sent.
            final var buffer = ByteBuffer.wrap(java.util.Arrays.copyOfRange(b, off, off + len));
            // Skips the write when no sink was assigned.
            if (fluxSink != null)
                fluxSink.next(buffer);
        }

        @Override
        public void close() throws IOException {
            // Completion ends the replayed Flux, so the request body ends after the last written
            // bytes.
            if (fluxSink != null)
                fluxSink.complete();
            super.close();
        }
    }
}
