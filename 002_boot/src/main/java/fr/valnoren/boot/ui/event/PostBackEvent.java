package fr.valnoren.boot.ui.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.valnoren.boot.event.EventHandler;
import fr.valnoren.boot.ui.component.PostBackComponent;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Post back event fired by a {@link PostBackComponent} component.
 *
 * @param <H>
 *            Implemented event handler type
 */

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
	// Only subtypes listed here can be read back from JSON by their type name; a new subclass must
	// be added to be deserialized.
	@JsonSubTypes.Type(ClickEvent.class)
	, @JsonSubTypes.Type(ValueChangeEvent.class)
})
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public abstract class PostBackEvent<H extends EventHandler> extends ComponentEvent<H>
{
	private static final long serialVersionUID = -2318450063410101619L;

	/**
	 * ID of the component that has sent this event.
	 */
	private String componentId;

	/**
	 * Bound object related to this event.
	 */
	@JsonIgnore
	private transient Object boundObject;

	/**
	 * Bound field path related to this event.
	 */
	private String boundFieldPath;

	/**
	 * Dispatch the event corresponding to this post back to the running component.
	 *
	 * @throws IllegalStateException
	 *             No component found with the {@link #componentId}
	 */
	public void dispatch()
	{
		PostBackComponent component = PostBackComponent.get(componentId);

		// A component that cannot be found makes dispatch fail instead of silently dropping the
		// event.
		if (component == null)
		{
			throw new IllegalStateException("Unable to find component with ID \"" + componentId + "\" to dispatch event.");
		}

		component.fireEvent(this);
	}

	/**
	 * Set the ID of the component that has sent this event.
	 *
	 * @param componentId
	 */
	public void setComponentId(final String componentId)
	{
		this.componentId = componentId;
	}

	/**
	 * Set the bound object related to this event.
	 *
	 * @param boundObject
	 */
	@JsonIgnore
	public void setBoundObject(final Object boundObject)
	{
		// The field is transient and ignored by Jackson, so it is never read from serialized input
		// and stays null after deserialization until set here.
		this.boundObject = boundObject;
	}
}
