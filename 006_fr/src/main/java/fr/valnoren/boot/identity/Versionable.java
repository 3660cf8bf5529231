package fr.valnoren.boot.identity;

import fr.valnoren.boot.util.Version;

/**
 * Indicates that an object can have a version.
 **/
public interface Versionable {

    /**
     * Version field ID.
     */
    String VERSION_FIELD_ID = "version";

    /**
     * Gets version.
     *
     * @return Version.
     */
    Version getVersion();

}
