/*
 * A search input that fills its items with suggestions matching the typed text and resolves a
 * picked item id into the value. Each value change carries a SuggestionInfo holding the text and
 * an optional item id. The handler calls suggest, which filters through search and loads the first
 * page of at most maximumItemCount items as the new items. A successful suggestion with an item id
 * converts that id to the value type. A null text clears the value, and anything else cancels the
 * change. Defaults are prefix matching on "this", a delay of 300 and 20 items.
 */
package fr.valnoren.boot.ui.form.input.selection;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.ui.event.ValueChangeEvent;
import fr.valnoren.boot.ui.event.ValueChangeEventHandler;
import fr.valnoren.boot.ui.form.data.SuggestionInfo;

import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SuggestionBox<T> extends SearchInput<T> {
    /*************************************************************
     * Attributes
     *************************************************************/

    protected static final List<SearchableField> DEFAULT_SEARCHABLE_FIELDS = List.of(
            new SearchableField("this", ComparisonOperator.STARTS_WITH_IGNORE_CASE)
    );

    /**
     * Replaces the inherited 800 in every constructor.
     */
    public static final int DEFAULT_AUTO_SUBMIT_DELAY = 300;
    /**
     * Used as the page size when fetching suggestions.
     */
    public static final int DEFAULT_MAXIMUM_ITEM_COUNT = 20;

    // The maximum number of items that can be fetched
    private int maximumItemCount = DEFAULT_MAXIMUM_ITEM_COUNT;

    /*************************************************************
     * Constructors
     *************************************************************/

    public SuggestionBox(String id, String name) {
        // The cast picks the DataSource overload for the null argument.
        this(id, name, (DataSource<T>) null);
    }

    public SuggestionBox(String id, String name, DataSource<T> dataSource) {
        this(id, name, dataSource, DEFAULT_SEARCHABLE_FIELDS);
    }

    public SuggestionBox(String id, String name, DataSource<T> dataSource, List<SearchableField> searchableFields) {
        // setDataSource in SelectionInput resets items to null, so the empty list must be set
        // after it to keep items non-null until the first suggestion.
        super(id, name, searchableFields);

        // Change auto-submit delay
        setAutoSubmitDelay(DEFAULT_AUTO_SUBMIT_DELAY);

        // Set data source
        setDataSource(dataSource);

        // Set initial items
        setItems(Collections.emptyList());

        // Add a value change handler to convert values
        addValueChangeEventHandler(createValueChangeHandler(), false);
    }

    /**
     * Bound to a field path instead of an id and name; the setup steps are the same.
     */
    public SuggestionBox(String boundFieldPath) {
        this(boundFieldPath, (DataSource<T>) null);
    }

    public SuggestionBox(String boundFieldPath, DataSource<T> dataSource) {
        this(boundFieldPath, dataSource, DEFAULT_SEARCHABLE_FIELDS);
    }

    public SuggestionBox(String boundFieldPath, DataSource<T> dataSource, List<SearchableField> searchableFields) {
        // Same order as the id/name constructor: delay, data source, then the empty item list,
        // then the handler.
        super(boundFieldPath, searchableFields);

        // Change auto-submit delay
        setAutoSubmitDelay(DEFAULT_AUTO_SUBMIT_DELAY);

        // Set data source
        setDataSource(dataSource);

        // Set initial items
        setItems(Collections.emptyList());

        // Add a value change handler to convert values
        addValueChangeEventHandler(createValueChangeHandler(), false);
    }

    /*************************************************************
     * Methods
     *************************************************************/

    protected ValueChangeEventHandler<T> createValueChangeHandler() {
        return event -> {
            // The raw event value is converted into the text and item id sent by the client.
            SuggestionInfo suggestionInfo = ValueChangeEvent.getConvertedValue(event, SuggestionInfo.class);
            String value = suggestionInfo.getValue();
            String itemId = suggestionInfo.getItemId();

            // suggest runs first regardless of the item id, so typing "Pa" with no id refreshes
            // the items, then reaches the cancel branch because the text is not null.
            if (suggest(value) && itemId != null) {
                // Taken from the first freshly fetched suggestion, so the id converts to that
                // item's class.
                Class<T> itemType = getValueType();

                ConversionService conversionService = Component.get(ConversionService.class);
                event.setValue(conversionService.convert(itemId, itemType));

            } else if (value == null) {
                // A null text makes search fail, and reaches here to clear the value.
                event.setValue(null);

            } else {
                // Cancelling keeps the current value while the suggestions are still refreshed.
                event.cancel();
            }
        };
    }

    /**
     * Returns false with no data source or a null text, leaving the current items untouched.
     */
    public boolean suggest(String value) {
        if (!search(value)) {
            return false;
        }

        // Set items
        DataSource<T> dataSource = getDataSource();
        // The search reset the filter, so suggestions restart at page 1 with at most
        // maximumItemCount entries.
        dataSource.setPageNumber(1);
        dataSource.setPageSize(maximumItemCount);

        // The fetched page replaces the items that the handler and getValueType read.
        setItems(dataSource.getItems());

        return true;
    }
}
