/*
 * Reads the Spring Security context and turns an OAuth2 login into a SimpleUser.
 * getAuthenticatedUser copies the principal's attributes into a string map, and createUser picks
 * the standard claims out of it, falling back to defaults. Anonymous or missing authentication
 * yields an empty Optional.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2;

import fr.valnoren.boot.enterprise.security.Account;
import fr.valnoren.boot.enterprise.security.AuthenticationManager;
import fr.valnoren.boot.enterprise.security.User;
import fr.valnoren.boot.enterprise.security.impl.SimpleUser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.core.user.OAuth2User;

public class OAuth2AuthenticationManager implements AuthenticationManager {

    /**
     * The whole attribute map is also passed on, so claims without a dedicated field stay
     * reachable through getAttribute.
     */
    public static User createUser(@NonNull String id, @NonNull Map<String, String> attributeMap) {
        // getOrDefault falls back only when a key is absent: a "given_name" present with a null
        // value gives a null first name, not the anonymous one. Email has no default and may be
        // null.
        return new SimpleUser(
            attributeMap.getOrDefault("tenant", Account.NO_DOMAIN),
            id,
            attributeMap.getOrDefault("given_name", SimpleUser.ANONYMOUS.getFirstName()),
            attributeMap.getOrDefault("family_name", SimpleUser.ANONYMOUS.getLastName()),
            attributeMap.get("email"),
            attributeMap);
    }

    @Override
    public Optional<User> getAuthenticatedUser() {
        final Authentication auth = SecurityContextHolder.getContext().getAuthentication();

        // Anonymous tokens are filled in by Spring for unauthenticated requests, so they must be
        // treated like no authentication at all.
        if (auth == null || auth instanceof AnonymousAuthenticationToken) {
            // Not authenticated
            return Optional.empty();
        }

        // Assumes the context holds an OAuth2 login; any other principal type fails this cast with
        // a ClassCastException.
        final OAuth2User principal = (OAuth2User) auth.getPrincipal();
        // Values are converted to their string form so that non-String attributes can be read as
        // Strings.
        final Map<String, String> attributeMap = new LinkedHashMap<>();
        // A LinkedHashMap keeps the provider's attribute order, and a Boolean true becomes "true".
        // Null values are kept as null rather than becoming the string "null".
        principal.getAttributes().forEach((key, value) -> attributeMap.put(key, value == null ? null : String.valueOf(value)));
        return Optional.of(createUser(principal.getName(), attributeMap));
    }

}
