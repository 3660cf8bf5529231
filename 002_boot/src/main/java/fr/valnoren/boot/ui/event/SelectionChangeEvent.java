package fr.valnoren.boot.ui.event;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.event.Event;

import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * An event to manage a change in the selected items.
 */

@EqualsAndHashCode(callSuper = true)
@Data
public class SelectionChangeEvent extends ComponentEvent<SelectionChangeEventHandler>
{
	private static final long serialVersionUID = -2597282715697060008L;

	/**
	 * Selection change event identifier.
	 */
	public static final Event.Type<SelectionChangeEventHandler> TYPE = new Event.Type<>();

	/**
	 * All selection change events share this single TYPE.
	 */
	@Override
	protected Event.Type<SelectionChangeEventHandler> getType()
	{
		return TYPE;
	}

	/**
	 * Getting the list of the selected items.
	 *
	 * @param <T>
	 *            Selected items type
	 * @param itemType
	 *            Selected items type class
	 * @return Selected items
	 */
	public <T> List<T> getSelectedItems(@NonNull Class<T> itemType)
	{
		ConversionService conversionService = Component.get(ConversionService.class);
		// Each ID is converted separately, in the set's iteration order. An empty set gives an
		// empty list, and the returned list is unmodifiable.
		return getSelectedItemIds().stream().map(id -> conversionService.convert(id, itemType)).toList();
	}

	@Override
	protected void dispatch(SelectionChangeEventHandler handler)
	{
		handler.onSelectionChange(this);
	}

	/**
	 * IDs of the selected items.
	 */
	@NonNull
	private final Set<String> selectedItemIds;
}
