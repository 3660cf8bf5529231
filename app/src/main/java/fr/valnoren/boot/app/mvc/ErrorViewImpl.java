/*
 * Request-scoped bean holding, through Lombok getters and setters, the id, image source and
 * message of the error shown on the error page, so each request gets its own values.
 */
package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.view.AbstractView;
import fr.valnoren.boot.mvc.view.ErrorView;

import lombok.Getter;
import lombok.Setter;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

/**
 * The error page of the prod profile (ErrorController, GET /error).
 */
@Getter
@Setter
@Component
@RequestScope
public class ErrorViewImpl extends AbstractView implements ErrorView {

    private String errorId;
    private String errorImageSource;
    private String errorMessage;
}
