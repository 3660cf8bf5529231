/*
 * Serves the /error page in the prod profile when an ErrorView bean exists, filling that view from
 * the error attributes Spring Boot records for the failed request. Delegate extends
 * BasicErrorController only to make its attribute-reading methods public, and getAttributeMap
 * calls them with options chosen for an HTML response. Statuses 500 and 200 count as unexpected:
 * they are logged with the stack trace and shown with a generated id, while other statuses show
 * "HTTP " plus the code. Statuses 401, 403 and 404 each have their own message and image; all
 * other statuses share a default pair.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.i18n.StandardMessageSources;
import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.mvc.controller.AbstractController;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.mvc.view.ErrorView;
import fr.valnoren.boot.spring.ApplicationContext;
import fr.valnoren.boot.util.Resources;
import fr.valnoren.boot.web.WebContext;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.web.ErrorProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.BasicErrorController;
import org.springframework.boot.web.error.ErrorAttributeOptions;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Slf4j
@Profile("prod")
@ConditionalOnBean(ErrorView.class)
@Controller
public class ErrorController extends AbstractController<ErrorView> implements org.springframework.boot.web.servlet.error.ErrorController {

    public static final String HTTP_ERROR_PREFIX = "HTTP ";

    private final Delegate delegate;

    protected Map<String, Object> getAttributeMap() {
        // The current request comes from WebContext and is unwrapped to the servlet request that
        // holds Spring Boot's error attributes.
        var servletRequest = (HttpServletRequest) WebContext.get().getRequest().unwrap();
        return delegate.getErrorAttributes(servletRequest, delegate.getErrorAttributeOptions(servletRequest, MediaType.TEXT_HTML));
    }

    protected ErrorController(DispatchEventBus eventBus, ErrorView view, ErrorAttributes attributes, ServerProperties serverProperties) {
        super(eventBus, view);
        delegate = new Delegate(attributes, serverProperties.getError());
    }

    @Override
    @GetMapping("/error")
    public String startRoute(Model springModel, RedirectAttributes redirectAttributes) throws Exception {
        var view = getView();
        var attributes = getAttributeMap();

        // Assumes the attributes hold a numeric status; a missing one fails the unboxing with
        // NullPointerException.
        var httpStatus = (int) attributes.get("status");
        var unexpectedError = httpStatus == 500 || httpStatus == 200;
        var errorId = getErrorId(httpStatus);
        var httpErrorId = HTTP_ERROR_PREFIX + httpStatus;

        if (unexpectedError) {
            log.error("\n[{}][# {}] - {} {}\n---\n{}---", ApplicationContext.getApplicationId(), errorId, httpErrorId, attributes.get("error"), attributes.get("trace"));
        }

        // For example, 404 shows "HTTP 404", while 500 shows a generated id such as "456 789" that
        // also appears in the log line above, so the page and the log entry can be matched.
        view.setErrorId(unexpectedError ? errorId : httpErrorId);
        view.setErrorImageSource(getErrorImageSource(httpStatus));
        view.setErrorMessage(getErrorMessage(httpStatus));
        return super.startRoute(springModel, redirectAttributes);
    }

    /**
     * Overridable hook; this version ignores the status and returns a time-based id.
     */
    protected String getErrorId(int httpStatus) {
        return createErrorId();
    }

    protected String getErrorMessage(int httpStatus) {
        // The message key joins "error.http" with toCode, so 404 reads the 404 entry and 502 the
        // default entry.
        return StandardMessageSources.getDefault().getMessage(Resources.getPropertyPath("error.http", toCode(httpStatus)));
    }

    protected String getErrorImageSource(int httpStatus) {
        // For example, 403 gives a name built from "/images/errors/http-403" with extension png,
        // and 500 uses "/images/errors/http-default".
        return FilePaths.createName("/images/errors/http-" + toCode(httpStatus), "png");
    }

    // Builds an id of the form "ddd ddd" from the last digits of the current epoch seconds.
    private String createErrorId() {
        var buf = new char[7];
        var value = (int) (System.currentTimeMillis() / 1000L);
        for (int i = buf.length - 1; i >= 0; i--) {
            // Only index 3 passes this test, so digits fill indexes 6 to 4 and then 2 to 0, least
            // significant first; for example, 123456789 seconds gives "456 789".
            if ((i % 3 == 0) && (i != 0) && (i != (buf.length - 1))) {
                buf[i] = ' ';
            } else {
                buf[i] = (char) ('0' + (value % 10));
                value /= 10;
            }
        }
        return new String(buf);
    }

    private String toCode(int httpStatus) {
        return switch (httpStatus) {
            case 401, 403, 404 -> Integer.toString(httpStatus);
            default -> "default";
        };
    }

    static class Delegate extends BasicErrorController {

        public Delegate(ErrorAttributes errorAttributes, ErrorProperties errorProperties) {
            super(errorAttributes, errorProperties);
        }

        @Override
        public Map<String, Object> getErrorAttributes(HttpServletRequest request, ErrorAttributeOptions options) {
            return super.getErrorAttributes(request, options);
        }

        @Override
        public ErrorAttributeOptions getErrorAttributeOptions(HttpServletRequest request, MediaType mediaType) {
            return super.getErrorAttributeOptions(request, mediaType);
        }
    }

}
