/*
 * Exposes the build's artifact, name and version as Spring environment properties under the
 * application. prefix, read once from BuildProperties at construction.
 */
package fr.valnoren.boot.spring.configuration;

import java.util.LinkedHashMap;

import lombok.NonNull;

import org.springframework.boot.info.BuildProperties;
import org.springframework.core.env.MapPropertySource;

public class ApplicationPropertySource extends MapPropertySource {

    private static final String PROPERTY_NAME_PREFIX = "application.";

    /**
     * Strips the prefix's trailing dot, so the source name becomes boot.application.
     */
    public static final String ID = "boot." + PROPERTY_NAME_PREFIX.substring(0, PROPERTY_NAME_PREFIX.length() - 1);

    public static final String APPLICATION_ID = PROPERTY_NAME_PREFIX + "id";

    public static final String APPLICATION_NAME = PROPERTY_NAME_PREFIX + "name";

    public static final String APPLICATION_VERSION = PROPERTY_NAME_PREFIX + "version";

    public ApplicationPropertySource(@NonNull BuildProperties buildProperties) {
        // The LinkedHashMap is reachable afterwards as the inherited source field and keeps the
        // id, name, version insertion order.
        super(ID, new LinkedHashMap<>());
        source.put(APPLICATION_ID, buildProperties.getArtifact());
        source.put(APPLICATION_NAME, buildProperties.getName());
        source.put(APPLICATION_VERSION, buildProperties.getVersion());
    }
}
