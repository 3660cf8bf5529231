package fr.valnoren.boot.ui.event;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.event.Event;
import fr.valnoren.boot.ui.form.data.FileInfo;
import fr.valnoren.boot.ui.form.data.MultiSelectionInfo;
import fr.valnoren.boot.ui.form.data.SuggestionInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Event fired when value has changed in a component.
 *
 * @param <T>
 *            Type of the value
 */

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
public class ValueChangeEvent<T> extends PostBackEvent<ValueChangeEventHandler<T>>
{
	private static final long serialVersionUID = 9143466178103254449L;

	/**
	 * Value change event identifier.
	 */
	public static final Event.Type<ValueChangeEventHandler<?>> TYPE = new Event.Type<>();

	/**
	 * New component value.
	 */
	@JsonProperty("value")
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
	@JsonSubTypes({
		// The value carries its own JSON type name, and these are the types registered for it.
		// Being transient, it is dropped by Java serialization.
		@JsonSubTypes.Type(MultiSelectionInfo.class)
		, @JsonSubTypes.Type(SuggestionInfo.class)
		, @JsonSubTypes.Type(FileInfo.class)
	})
	private transient T value;

	/**
	 * Gets the converted value corresponding to the given type.
	 *
	 * @param <T>
	 *            Returned type
	 * @param self
	 *            Event to get value from
	 * @param type
	 *            Type to convert the value to
	 * @return Converted value
	 */
	public static <T> T getConvertedValue(@NonNull ValueChangeEvent<?> self, @NonNull Class<T> type)
	{
		// Any failure in the lookup or the conversion yields null, so a null result cannot tell a
		// failed conversion from a null value.
		try
		{
			ConversionService conversionService = Component.get(ConversionService.class);
			return conversionService.convert(self.value, type);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Create a value change event from a base post back event.
	 *
	 * @param baseEvent
	 *            Event to get base information from
	 * @param value
	 *            New value
	 */
	public ValueChangeEvent(@NonNull PostBackEvent<?> baseEvent, T value)
	{
		// Copies the component ID, bound object and field path from the base event, so a generic
		// post back becomes a typed event for the same component.
		super(baseEvent.getComponentId(), baseEvent.getBoundObject(), baseEvent.getBoundFieldPath());
		this.value = value;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Event.Type<ValueChangeEventHandler<T>> getType()
	{
		// One TYPE is shared by every T, so the cast passes through a wildcard to retype it.
		return (Event.Type<ValueChangeEventHandler<T>>) (Event.Type<?>) TYPE;
	}

	@Override
	protected void dispatch(ValueChangeEventHandler<T> handler)
	{
		handler.onValueChange(this);
	}
}
