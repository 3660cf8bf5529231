package fr.valnoren.boot.ui.command;

import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.Urls;
import fr.valnoren.boot.web.WebContext;

import lombok.NonNull;

/**
 * A http {@link Command} creating a link targeting a route.
 */
public class RouteCommand implements Command {

    private final String link;

    /**
     * Creates an instance of {@link RouteCommand}.
     *
     * @param link     The link of the command (may be relative).
     * @param relative Whether or not link is relative.
     */
    public RouteCommand(@NonNull String link, boolean relative) {
        // A relative link is resolved once, here, against the current request. This needs a
        // WebContext request at construction time.
        if (relative) {
            WebContext.Request request = WebContext.get().getRequest();
            String requestMapping = request.getServletPath();
            String uri = request.getURI();
            int startIndex = uri.indexOf(requestMapping);
            int endIndex = uri.lastIndexOf('/');
            // The link is appended to the URI up to its last '/', with no separator added. For URI
            // /app/orders/list, servlet path /orders and link /detail, this gives
            // /app/orders/detail. If the last '/' is not after the servlet path's position, the
            // whole URI is kept.
            this.link = (endIndex > startIndex ? uri.substring(0, endIndex) : uri) + link;
        } else {
            this.link = link;
        }
    }

    @Override
    public String toLink(MultiValueMap<String, String> parameterMap) {
        // A null map returns the stored link unchanged.
        return parameterMap != null ? Urls.create(link, parameterMap) : link;
    }
}
