package fr.valnoren.boot.security.auth.oauth2;

import fr.valnoren.boot.security.AuthenticationManager;
import fr.valnoren.boot.security.SimpleUser;
import fr.valnoren.boot.security.User;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.core.user.OAuth2User;

/**
 * The authenticated user is resolved by extracting fields from the grant of an OAuth2 service provider.
 * <p>
 * The field are stored in a map that will be returned as the attributes of the authenticated user.
 * </p>
 */
public class OAuth2AuthenticationManager implements AuthenticationManager
{
    private static final String UNDEFINED_VALUE = "<UNDEFINED>";

    /**
     * The login id comes from the principal, not the map. Missing attributes give: "id" and
     * "email" null, tenant "none", given name empty, family name and organization the placeholder.
     */
    public static User createUser(@NonNull final String id, @NonNull final Map<String, String> attributeMap)
    {
        return new SimpleUser(attributeMap.get("id"), //
                attributeMap.getOrDefault("tenant", "none"), //
                id, //
                attributeMap.getOrDefault("given_name", ""), //
                attributeMap.getOrDefault("family_name", UNDEFINED_VALUE), //
                attributeMap.get("email"), //
                attributeMap.getOrDefault("organization", UNDEFINED_VALUE), //
                attributeMap);
    }

    @Override
    public Optional<User> getAuthenticatedUser()
    {
        final var authentication = SecurityContextHolder.getContext().getAuthentication();

        // Anonymous tokens are excluded so unauthenticated requests yield an empty optional
        // instead of a user.
        if(authentication != null && !(authentication instanceof AnonymousAuthenticationToken))
        {
            // Assumes every non-anonymous authentication holds an OAuth2User; any other principal
            // type throws ClassCastException.
            final var userPrincipal = (OAuth2User)authentication.getPrincipal();
            // Values are converted to their string form so that non-String attributes can be read as
            // Strings.
            final Map<String, String> attributeMap = new LinkedHashMap<>();
            userPrincipal.getAttributes().forEach((key, value) -> attributeMap.put(key, value == null ? null : String.valueOf(value)));
            return Optional.of(createUser(userPrincipal.getName(), attributeMap));
        }
        else
        {
            return Optional.empty();
        }
    }
}
