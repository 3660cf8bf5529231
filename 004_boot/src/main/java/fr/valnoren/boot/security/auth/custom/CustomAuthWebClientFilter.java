package fr.valnoren.boot.security.auth.custom;

import fr.valnoren.boot.security.auth.AuthorizationWebClientFilter;
import fr.valnoren.boot.text.Base64Encoder;

import java.security.Principal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * {@linkplain ExchangeFilterFunction Exchange filter function} that adds a
 * custom {@code Authorization} header value to each request.
 */
@RequiredArgsConstructor
public class CustomAuthWebClientFilter implements AuthorizationWebClientFilter {
    /**
     * Lombok adds a null check for this field to the generated constructor, so a null principal
     * throws NullPointerException.
     */
    @NonNull
    private final Principal principal;

    @Override
    public String getAuthorizationHeaderValue() {
        // The principal name is sent Base64-encoded after the "Custom" scheme, on every call.
        return "Custom " + new Base64Encoder().encodeString(principal.getName());
    }
}
