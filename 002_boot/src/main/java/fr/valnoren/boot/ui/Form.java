package fr.valnoren.boot.ui;

/**
 * Interface for forms. A form is an area of the view containing form components like {@link Input input}s and {@code button}s.
 *
 */
public interface Form {

	/**
	 * The key under which is bound the default bound object.
	 */
	String DEFAULT_BOUND_OBJECT_ID = "editionModel";

	/**
	 * Gets id of bound object used by this form and by the {@link Input}s attached to it.
	 * @return The id of bound object.
	 */
	String getBoundObjectId();

}
