package fr.valnoren.boot.security;

import java.io.Serializable;
import java.security.Principal;

import lombok.NonNull;
import lombok.Value;

/**
 * A {@link Principal} that only holds a name.
 */
@Value
public class SimplePrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name.
     */
    @NonNull
    String name;
}
