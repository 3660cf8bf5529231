/*
 * Builds an Authorization header from the principal's name, prefixed with the "Custom" scheme and
 * encoded with Base64Encoder.
 */
package fr.valnoren.boot.enterprise.security.auth.custom;

import fr.valnoren.boot.enterprise.security.auth.AuthorizationWebClientFilter;
import fr.valnoren.boot.text.Base64Encoder;

import java.security.Principal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CustomAuthWebClientFilter implements AuthorizationWebClientFilter {
    @NonNull
    private final Principal principal;

    @Override
    public String getAuthorizationHeaderValue() {
        // The principal is fixed at construction, so every header from this filter carries the
        // same value.
        return "Custom " + new Base64Encoder().encodeString(principal.getName());
    }
}
