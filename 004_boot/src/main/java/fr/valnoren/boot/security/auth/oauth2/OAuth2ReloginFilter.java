package fr.valnoren.boot.security.auth.oauth2;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizationRequestRedirectFilter;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filter that sends the user through the OAuth2 login again when the authentication is no longer valid.
 */
public abstract class OAuth2ReloginFilter extends OncePerRequestFilter
{
    /**
     * Tell whether the OAuth2 authentication of the current request still holds.
     *
     * @param authenticationToken the authentication of the current request.
     * @return {@code false} to log the user in again.
     */
    public abstract boolean isValid(OAuth2AuthenticationToken authenticationToken);

    @Override
    protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response,
            final FilterChain filterChain) throws ServletException, IOException
    {
        if(SecurityContextHolder.getContext().getAuthentication() instanceof OAuth2AuthenticationToken authenticationToken
                && !isValid(authenticationToken))
        {
            // The authentication is dropped with its session, then the login of the same registration starts again.
            SecurityContextHolder.clearContext();
            final var session = request.getSession(false);
            if(session != null)
            {
                session.invalidate();
            }
            response.sendRedirect(request.getContextPath()
                    + OAuth2AuthorizationRequestRedirectFilter.DEFAULT_AUTHORIZATION_REQUEST_BASE_URI + "/"
                    + authenticationToken.getAuthorizedClientRegistrationId());
        }
        else
        {
            filterChain.doFilter(request, response);
        }
    }
}
