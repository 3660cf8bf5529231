package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.configuration.ContextParameter;
import fr.valnoren.boot.configuration.Parameter;
import fr.valnoren.boot.configuration.ParameterContext;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.event.EventManager;
import fr.valnoren.boot.reflection.DynamicReflector;
import fr.valnoren.boot.ui.event.PostBackEvent;
import fr.valnoren.boot.ui.event.ValueChangeEvent;
import fr.valnoren.boot.ui.event.ValueChangeEventHandler;
import fr.valnoren.boot.ui.form.binding.BindingContext;
import fr.valnoren.boot.ui.form.input.CheckBox;
import fr.valnoren.boot.ui.rendering.CellRenderer;
import fr.valnoren.boot.ui.rendering.CellRenderers;
import fr.valnoren.boot.util.Registration;
import fr.valnoren.boot.util.Resettable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Column of a data table managing selected items. This column type relies on
 * selection checkboxes. It appears in the header as a checkbox allowing to
 * select or deselect all items. It also appears in each cell rendering an item
 * with a checkbox allowing to select or deselect the item.
 *
 * @param <T> the type of the items displayed in each row
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SelectionColumn<T> extends DataTable.Column implements Resettable {

	/**
	 * Default maximum item selection count.
	 */
	public static final int DEFAULT_MAXIMUM_ITEM_COUNT = Integer.MAX_VALUE;

	/**
	 * Default name for the parameter owning the data selection.
	 */
	public static final String DEFAULT_SELECTION_PARAMETER_NAME = "selection";

	private static final String SELECT_ALL_CHECKBOX_ID = "selectAll";

	private String name = "";

	/**
	 * Maximum number of items that can be selected.
	 */
	private int maximumItemSelectionCount = DEFAULT_MAXIMUM_ITEM_COUNT;

	@Getter(AccessLevel.PRIVATE)
	private Parameter<DataSelection<T>> selectionParameter;

	private List<CheckBox> checkBoxes;

	private EventManager eventManager;

	/**
	 * The event manager is created lazily on first use.
	 */
	private EventManager getEventManager() {
		if (this.eventManager == null) {
			this.eventManager = new EventManager();
		}
		return this.eventManager;
	}

	/**
	 * Gets the data selection containing the selected items. It returns the current
	 * value of the parameter owning the selection.
	 * 
	 * @return the data selection
	 */
	public DataSelection<T> getSelection() {
		return this.selectionParameter.getValue();
	}

	/**
	 * Adds a selection value change event handler. The specified handler will be
	 * notified when the data selection changes, before the parameter owning the
	 * data selection is updated.
	 * 
	 * @param handler the event handler
	 * @return a registration that can be used to unregister the handler
	 */
	public Registration addValueChangeEventHandler(final ValueChangeEventHandler<DataSelection<T>> handler) {
		return getEventManager().addHandler(ValueChangeEvent.TYPE, handler);
	}

	/**
	 * Constructor with the context where the parameter owning the data selection
	 * will be obtained. The parameter name is
	 * <code>DEFAULT_SELECTION_PARAMETER_NAME</code>.
	 * 
	 * @param parameterContext the context parameter supplier
	 */
	public SelectionColumn(ParameterContext parameterContext) {
		this(parameterContext, DEFAULT_SELECTION_PARAMETER_NAME);
	}

	/**
	 * Constructor with the parameter owning the data selection.
	 * 
	 * @param selectionParameter the parameter owning the data selection
	 */
	public SelectionColumn(@NonNull Parameter<DataSelection<T>> selectionParameter) {
		super(CellRenderers.empty(), Function.identity());
		this.setWidth("40px");
		this.selectionParameter = selectionParameter;
		// This list is shared by both renderers and collects every checkbox they create, so the
		// change handler can update them.
		this.checkBoxes = new ArrayList<>();
		this.setHeaderCellRenderer(createCollectorCellRenderer(this.checkBoxes, true));
		this.setCellRenderer(createCollectorCellRenderer(checkBoxes, false));
		// Resynchronises every rendered checkbox after a change. The select-all update runs last, so
		// the select-all box ends with the isSelectAll value instead of an item lookup.
		this.addValueChangeEventHandler(e -> {
			final DataSelection<T> s = ValueChangeEvent.getConvertedValue(e, DataSelection.class);
			this.checkBoxes.forEach(ck -> ck.setValue(s.isItemSelected(ck.getId())));
			this.checkBoxes.stream().filter(ck -> ck.getId().equals(SELECT_ALL_CHECKBOX_ID)).forEach(ck -> ck.setValue(s.isSelectAll()));
		});
	}

	/**
	 * Constructor specifying a context parameter supplier and a parameter name.
	 * 
	 * @param parameterContext         the context parameter supplier
	 * @param parameterName            the name of the parameter owning the data
	 *                                 selection
	 */
	public SelectionColumn(ParameterContext parameterContext, String parameterName) {
		// A raw cast is needed because ContextParameter is built from the raw DataSelection class.
		this((Parameter) new ContextParameter(parameterContext, parameterName, DataSelection.class, new DataSelection()));
	}

	/**
	 * Clears the select-all flag of the data selection owned by this column.
	 */
	@Override
	public void reset() {
		// Only the select-all flag is cleared; the selected item ids are kept.
		this.getSelection().setSelectAll(false);
	}

	/**
	 * Indicates if the given number of items can be added to the selection
	 * without exceeding the maximum item selection count.
	 * 
	 * @param dataSelection the data selection stored by this column.
	 * @param addedItemCount the number of items about to be added.
	 * 
	 * @return true if the maximum item selection count is not exceeded
	 */
	private boolean isMaximumItemSelectionRespected(final DataSelection<?> dataSelection, final int addedItemCount) {
		// Returns true while the selection stays within the limit. For example, with a maximum of
		// 10 and 8 items selected, adding 3 gives 11 and returns false.
		return dataSelection.getItemIdSet().size() + addedItemCount <= this.maximumItemSelectionCount;
	}

	private CellRenderer createCollectorCellRenderer(final List<CheckBox> checkBoxes, boolean selectAll) {
		return (currentTable, column, content) -> {
			final DataSelection<T> dataSelection = this.selectionParameter.getValue();
			final String id = selectAll ? SELECT_ALL_CHECKBOX_ID : (String) DynamicReflector.getBestAvailableId(content).getSecondValue();
			final CheckBox checkBox = new CheckBox(id, null);
			// The stored selection initialises the checkbox only on first rendering. On post-back,
			// its value is left as it is.
			if (!BindingContext.getInstance().isPostBack()) {
				checkBox.setValue(selectAll ? dataSelection.isSelectAll() : dataSelection.isItemSelected(id));
			}
			checkBox.addValueChangeEventHandler(baseEvent -> {
				DataSource<T> dataSource = (DataSource<T>) currentTable.getDataSource();
				boolean selected = baseEvent.getValue().booleanValue();
				// The id is ignored by the select-all actions, which act on the whole data source.
				Consumer<String> selector = selected
						? (selectAll ? i -> dataSelection.selectAllItems(dataSource) : dataSelection::selectItem)
						: selectAll ? i -> dataSelection.unselectAllItems(dataSource) : dataSelection::unselectItem;
				// only adding items can exceed the maximum
				if (selected && !isMaximumItemSelectionRespected(dataSelection, selectAll ? (int) dataSource.getItemCount() : 1)) {
					// Over the limit, the selection is left unchanged and handlers are told the
					// maximum was exceeded. For select-all, every item of the data source is
					// counted, including items already selected.
					notifySelectionChange(baseEvent, dataSelection, true);
				} else {
					selector.accept(id);
					notifySelectionChange(baseEvent, dataSelection, false);
				}
			});
			checkBoxes.removeIf(ck -> ck.getId().equals(id));
			checkBoxes.add(checkBox);
			return checkBox;
		};
	}

	/**
	 * The order matters here: the flag is set first, then handlers run, then the parameter is
	 * written. Handlers therefore act before the parameter update.
	 */
	private void notifySelectionChange(final PostBackEvent<?> baseEvent, final DataSelection<T> dataSelection, boolean maximumItemCountExceeded) {
		dataSelection.setMaximumItemCountExceeded(maximumItemCountExceeded);
		this.getEventManager().fireEvent(new ValueChangeEvent<>(baseEvent, dataSelection));
		this.selectionParameter.setValue(dataSelection);
	}
}
