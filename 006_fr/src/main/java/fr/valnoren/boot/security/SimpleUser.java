package fr.valnoren.boot.security;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import lombok.Value;

/**
 * A simple immutable {@link User}.
 */
@Value
public class SimpleUser implements User, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The user of unauthenticated callers.
     */
    public static final SimpleUser ANONYMOUS = new SimpleUser(null, NO_DOMAIN, "anonymous", "Anonymous", "User", null, null, Collections.emptyMap());

    /**
     * The unique identifier given by the identity provider.
     */
    String uid;

    /**
     * The domain id.
     */
    String domainId;

    /**
     * The id (the login).
     */
    String id;

    /**
     * The first name.
     */
    String firstName;

    /**
     * The last name.
     */
    String lastName;

    /**
     * The email address.
     */
    String email;

    /**
     * The organization.
     */
    String organization;

    /**
     * The attributes.
     */
    Map<String, String> attributes;

    @Override
    public String getAttribute(String name) {
        return attributes != null ? attributes.get(name) : null;
    }
}
