/*
 * Publishes four facts about the current platform as a Spring property source named boot.platform,
 * with each key starting with boot.platform. The values are read from the Platform singleton once,
 * when the source is built.
 */
package fr.valnoren.boot.spring.configuration;

import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.util.Platform;

import org.springframework.core.env.MapPropertySource;

/**
 * Source des propriétés de la plateforme.
 *
 */
public class PlatformPropertySource extends MapPropertySource {
	/** Préfixe des propriétés. */
	private static final String PROPERTY_NAME_PREFIX = "boot.platform.";

	/** Identifiant de la source de propriétés. */
	public static final String ID = "boot.platform";

	/** Plateforme courante. */
	public static final Platform platform = Platform.getInstance();

	/** Constructeur. */
	public PlatformPropertySource() {
		// Enum values are lowercased and paths turned into strings, so the key
		// boot.platform.operatingSystem holds the lowercased operating system name.
		super(ID, Maps.of(
				PROPERTY_NAME_PREFIX + "architecture", platform.getArchitecture().name().toLowerCase(),
				PROPERTY_NAME_PREFIX + "operatingSystem", platform.getOperatingSystem().name().toLowerCase(),
				PROPERTY_NAME_PREFIX + "temporaryDirectoryPath", platform.getTemporaryDirectoryPath().toString(),
				PROPERTY_NAME_PREFIX + "applicationDataDirectoryPath", platform.getApplicationDataDirectoryPath().toString()
		));
	}
}
