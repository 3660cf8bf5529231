package fr.valnoren.boot.security;

import java.beans.ConstructorProperties;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * A simple immutable {@link Account}.
 */
@Value
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"domainId", "id", "name"}))
public class SimpleAccount implements Account, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The domain id.
     */
    String domainId;

    /**
     * The id.
     */
    String id;

    /**
     * The name.
     */
    String name;
}
