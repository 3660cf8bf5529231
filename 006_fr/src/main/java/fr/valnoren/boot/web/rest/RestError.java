package fr.valnoren.boot.web.rest;

import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.web.http.HttpClient;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonProcessingException;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * The JSON body of a REST service error: where it comes from, its HTTP status, its message and the
 * properties of the exception that caused it ("@type" holding the exception's simple name).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RestError {

    /**
     * Matches the leading code of messages such as "#1 Uploaded file size exceeded.".
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("^(#\\d+)(?!\\S)");

    /**
     * Property holding the simple name of the exception class.
     */
    public static final String TYPE_PROPERTY = "@type";

    private String source;

    private int statusCode;

    private String message;

    private Map<String, Object> properties;

    /**
     * Turns an error response into the exception of a service.
     */
    @FunctionalInterface
    public interface Mapper<E extends Exception> {

        /**
         * Serializer of the error bodies.
         */
        JsonSerializer JSON_SERIALIZER = new JsonSerializer();

        E toException(HttpClient.Response<?> response);
    }

    /**
     * Create the mapper of a service interface. A JSON RestError body whose "@type" names an
     * exception class nested in the interface, other than the base one, gives that exception, built from the error
     * properties; any other response gives the interface's nested Exception class (or its base nested exception) built with the
     * error message (the body itself when it is not a RestError, else the status message).
     */
    @SuppressWarnings("unchecked")
    public static <E extends Exception> Mapper<E> createMapper(@NonNull Class<?> serviceInterface) {
        Class<?>[] exceptionClasses = Arrays.stream(serviceInterface.getClasses())
                .filter(Exception.class::isAssignableFrom)
                .toArray(Class<?>[]::new);
        Class<? extends E> baseExceptionClass = (Class<? extends E>) Arrays.stream(exceptionClasses)
                .filter(exceptionClass -> exceptionClass.getSimpleName().equals("Exception"))
                .findFirst()
                // Else the nested exception that extends no other nested one, such as a SignatureException
                .or(() -> Arrays.stream(exceptionClasses)
                        .filter(exceptionClass -> !Arrays.asList(exceptionClasses).contains(exceptionClass.getSuperclass()))
                        .findFirst())
                .orElseThrow(() -> new IllegalArgumentException(serviceInterface.getName() + " has no nested Exception class."));

        return response -> {
            String message = response.getStatusMessage();
            if (response.getContent() instanceof String content && !content.isBlank()) {
                Optional<RestError> error = parse(content);
                if (error.isEmpty())
                    message = content;
                else {
                    if (error.get().getMessage() != null)
                        message = error.get().getMessage();
                    Map<String, Object> properties = error.get().getProperties();
                    Object type = properties != null ? properties.get(TYPE_PROPERTY) : null;
                    for (Class<?> exceptionClass : exceptionClasses) {
                        if (exceptionClass.getSimpleName().equals(type) && exceptionClass != baseExceptionClass) {
                            try {
                                return (E) Mapper.JSON_SERIALIZER.getObjectMapper().convertValue(properties, exceptionClass);
                            } catch (IllegalArgumentException ex) {
                                // The properties do not fit the class: use the base exception.
                                break;
                            }
                        }
                    }
                }
            }
            try {
                return baseExceptionClass.getConstructor(String.class).newInstance(message);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Unable to create " + baseExceptionClass.getName() + ".", ex);
            }
        };
    }

    private static Optional<RestError> parse(String content) {
        try {
            return Optional.ofNullable(Mapper.JSON_SERIALIZER.getObjectMapper().readValue(content, RestError.class));
        } catch (JsonProcessingException ex) {
            return Optional.empty();
        }
    }

    /**
     * Return the code that starts a message, such as "#1" in "#1 Uploaded file size exceeded.", or
     * null when there is none.
     */
    public static String parseCode(String message) {
        if (message == null)
            return null;
        Matcher matcher = CODE_PATTERN.matcher(message);
        return matcher.find() ? matcher.group(1) : null;
    }
}
