/*
 * Gives code access to the current web request, response, session and user through one interface
 * found by component lookup. get throws if the lookup fails, while tryGet turns both the lookup
 * and a request probe into a Result. The nested Request, Session and Response interfaces each add
 * an unwrap method returning a plain Object.
 */
package fr.valnoren.boot.web;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.identity.Identifiable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.security.Principal;
import java.util.List;

/**
 * Gives access to the current web request, response and session.
 */
public interface WebContext
{
    static WebContext get()
    {
        return Component.get(WebContext.class);
    }

    static Result<WebContext, ?> tryGet()
    {
        try {
            final WebContext webContext = get();
            // The returned request is discarded; the call only makes tryGet report an error when a
            // context exists but getRequest throws.
            webContext.getRequest();
            return Result.of(webContext);
        } catch (final Exception exception) {
            // Any exception, from the lookup or the probe, becomes an error Result instead of
            // propagating.
            return Result.error(exception);
        }
    }

    URL getRootUrl();

    String getContextPath();

    Request getRequest();

    Response getResponse();

    Session getSession(boolean create);

    Principal getUserPrincipal();

    interface Request
    {
        String getServletPath();

        String getURI();

        String getQueryString();

        String getParameter(String name);

        String getHeader(String name);

        Object unwrap();
    }

    interface Session extends Identifiable
    {
        List<String> getAttributeNames();

        Object getAttribute(String name);

        void setAttribute(String name, Object value);

        Object unwrap();
    }

    interface Response
    {
        String getHeader(String name);

        void setHeader(String name, String value);

        void addCookie(HttpCookie cookie);

        OutputStream getOutputStream() throws IOException;

        Object unwrap();
    }
}
