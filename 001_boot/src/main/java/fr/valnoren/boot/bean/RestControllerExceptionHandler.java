/*
 * Turns exceptions thrown from @RestController handlers into JSON error responses, as a RestError
 * unless the exception's annotation asks for a bare message. handleUncaughtException first lets
 * Spring's base handler deal with its standard MVC exceptions, and anything it rejects reaches
 * handleExceptionInternal with status 500. That method gives priority to an HttpResponseStatus
 * annotation on the exception's class. Next it converts the problem-detail body the base class
 * produces, and otherwise builds a 500 error from the exception's message.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.web.http.HttpResponseStatus;
import fr.valnoren.boot.web.rest.RestError;

import java.util.Collections;
import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ProblemDetail;
import org.springframework.http.ResponseEntity;
import org.springframework.web.ErrorResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@RestControllerAdvice(annotations = RestController.class)
public class RestControllerExceptionHandler extends ResponseEntityExceptionHandler {

    @Override
    protected ResponseEntity<Object> handleExceptionInternal(
            Exception ex,
            Object body,
            HttpHeaders headers,
            HttpStatusCode statusCode,
            WebRequest request)
    {
        // The cast assumes a servlet request; the URI becomes the source of every error built
        // below.
        var source = ((ServletWebRequest) request).getRequest().getRequestURI();
        var responseStatus = ex.getClass().getAnnotation(HttpResponseStatus.class);

        // For example, an exception class annotated with code 409 gets status 409 and the
        // annotation's message, and Spring's own handling is skipped.
        if (responseStatus != null) {
            return toResponseEntity(responseStatus, source, ex);
        }

        // Lets Spring build its usual body and keeps only that body; the status and headers Spring
        // set are replaced by those derived from the RestError.
        var responseEntity = super.handleExceptionInternal(ex, body, headers, statusCode, request);
        var entity = responseEntity.getBody();

        if (entity instanceof ErrorResponse errorResponse) {
            return toResponseEntity(toError(source, ex, errorResponse.updateAndGetBody(getMessageSource(), LocaleContextHolder.getLocale())));
        }

        if (entity instanceof ProblemDetail problemDetail) {
            return toResponseEntity(toError(source, ex, problemDetail));
        }

        // Reached when no usable body was produced, for example a plain exception passed in from
        // handleUncaughtException; a null message is replaced by a text naming the exception
        // class.
        var message = ex.getMessage();
        return toResponseEntity(new RestError(
            source,
            500,
            message == null ? String.format("An unexpected error occured (%s).", ex.getClass().getSimpleName()) : message,
            getProperties(ex)
        ));
    }

    @ExceptionHandler({Exception.class})
    public ResponseEntity<Object> handleUncaughtException(Exception ex, WebRequest request) {
        try {
            return handleException(ex, request);
        } catch (Exception e) {
            // The base handleException throws for exception types it does not handle, so those
            // come here with status 500 and no body.
            return handleExceptionInternal(ex, null, null, HttpStatusCode.valueOf(500), request);
        }
    }

    private RestError toError(String source, Exception ex, ProblemDetail problemDetail) {
        var properties = getProperties(ex);
        var detailProperties = problemDetail.getProperties();
        // Null property maps become empty maps so the merge never receives null; status and detail
        // come straight from the problem detail.
        return new RestError(source, problemDetail.getStatus(), problemDetail.getDetail(),
                Maps.concat(properties != null ? properties : Collections.emptyMap(), detailProperties != null ? detailProperties : Collections.emptyMap()));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getProperties(Exception ex) {
        // The exception's bean properties become JSON-style entries, preceded by "@type" with the
        // class's simple name; an exception that does not convert (e.g. a cycle in its cause) gives "@type" only.
        Map<String, Object> properties;
        try {
            // Uses RestError's shared JSON mapper, so the properties are converted with the same
            // settings as the rest of the RestError output.
            properties = RestError.Mapper.JSON_SERIALIZER.getObjectMapper().convertValue(ex, Map.class);
        } catch (IllegalArgumentException e) {
            properties = Collections.emptyMap();
        }
        return Maps.concat(Maps.of("@type", ex.getClass().getSimpleName()), properties);
    }

    private ResponseEntity<Object> toResponseEntity(HttpResponseStatus responseStatus, String source, Exception ex) {
        // With a direct annotation the body is the bare message string, still sent as JSON;
        // otherwise the message is wrapped in a RestError along with the exception's properties.
        return ResponseEntity
            .status(responseStatus.code())
            .contentType(MediaType.APPLICATION_JSON)
            .body(!responseStatus.direct() ?
                new RestError(source, responseStatus.code(), responseStatus.message(), getProperties(ex)) : responseStatus.message());
    }

    private ResponseEntity<Object> toResponseEntity(RestError error) {
        return ResponseEntity
            .status(error.getStatusCode())
            .contentType(MediaType.APPLICATION_JSON)
            .body(error);
    }

}
