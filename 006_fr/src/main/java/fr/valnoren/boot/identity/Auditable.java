package fr.valnoren.boot.identity;

import java.time.LocalDateTime;

/**
 * Indicates that an object is auditable, meaning information about its creation and its last modification is available.
 **/
public interface Auditable {

    /**
     * Get creator.
     *
     * @return Creator.
     */
    String getCreatedBy();

    /**
     * Get creation date and time.
     *
     * @return Creation date and time.
     */
    LocalDateTime getCreatedAt();

    /**
     * Get modifier.
     *
     * @return Modifier.
     */
    String getModifiedBy();

    /**
     * Get modification date and time.
     *
     * @return modification date and time.
     */
    LocalDateTime getModifiedAt();

}
