package fr.valnoren.boot.web.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpResponseStatus
{
    // Falls back to 500 when no code is given; runtime retention lets it be read by reflection.
    int code() default HttpStatusCodes.INTERNAL_SERVER_ERROR;
    
    String message() default "";

    // When true, the message itself is the response body instead of a RestError.
    boolean direct() default false;
}
