package fr.valnoren.boot.identity;

/**
 * Indicates that an object can have a textual description.
 **/
public interface Describable {

    /**
     * Description field ID.
     */
    String DESCRIPTION_FIELD_ID = "description";

    /**
     * Gets a textual description.
     *
     * @return Description.
     */
    String getDescription();

}
