package fr.valnoren.boot.identity;

/**
 * Indicates that an object can have a source.
 * <p>
 * A <b>source</b> is a simple way to indicate the origin of its creation. This helps distinguish between objects
 * created manually or automatically.
 * For example, a <b>source</b> can be used to flag objects created during a procedure of data reinitialization.
 * A <b>source</b> consists of a simple text intended to be interpreted by the author's code.
 **/
public interface Sourceable {

    /**
     * Source field ID.
     */
    String SOURCE_FIELD_ID = "source";

    /**
     * Gets a textual source.
     *
     * @return Textual source.
     */
    String getSource();

}
