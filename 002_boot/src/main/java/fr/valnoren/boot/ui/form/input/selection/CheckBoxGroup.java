package fr.valnoren.boot.ui.form.input.selection;

import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.ui.event.ValueChangeEvent;
import fr.valnoren.boot.ui.event.ValueChangeEventHandler;
import fr.valnoren.boot.ui.form.data.MultiSelectionInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The value of a check box group is a set of items
 *
 * @param <T> Value type
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class CheckBoxGroup<T> extends MultiSelectionInput<T> {
    /**
     * Items are loaded here because the superclass setter resets them to null.
     */
    @Override
    public void setDataSource(DataSource<T> dataSource) {
        super.setDataSource(dataSource);

        // Set items
        setItems(dataSource != null ? dataSource.getItems() : Collections.emptyList());

        // If the field is not bound, set an empty set if the value is null
        if (this.isUnbound() && this.getValue() == null) {
            // Only an unbound field with no value gets an empty set. A bound field keeps whatever
            // value it already has, including null.
            this.setValue(Collections.emptySet());
        }
    }

    /*************************************************************
     * Constructors
     *************************************************************/

    public CheckBoxGroup(String id, String name) {
        this(id, name, (DataSource<T>) null);
    }

    public CheckBoxGroup(String id, String name, DataSource<T> dataSource) {
        super(id, name);
        setDataSource(dataSource);

        // Add a value change handler to convert values
        addValueChangeEventHandler(createValueChangeHandler(), false);
    }

    public CheckBoxGroup(String boundFieldPath) {
        // Casting null picks this constructor over the (id, name) one, since a bare null would fit
        // both.
        this(boundFieldPath, (DataSource<T>) null);
    }

    public CheckBoxGroup(String boundFieldPath, DataSource<T> dataSource) {
        super(boundFieldPath);
        setDataSource(dataSource);

        // Add a value change handler to convert values
        addValueChangeEventHandler(createValueChangeHandler(), false);
    }

    /*************************************************************
     * Methods
     *************************************************************/

    protected ValueChangeEventHandler<Set<T>> createValueChangeHandler() {
        return event -> {
            // Maps the submitted item ids back to item objects. An id that matches no current item
            // is dropped, and duplicate ids give one item.
            MultiSelectionInfo multiSelectionInfo = ValueChangeEvent.getConvertedValue(event, MultiSelectionInfo.class);
            List<String> itemIds = multiSelectionInfo.getItemIds();

            // Items are never null here, because every constructor calls setDataSource, which
            // always sets a list.
            Set<T> value = getItems().stream()
                    .filter(item -> itemIds.contains(getItemId(item)))
                    .collect(Collectors.toSet());
            value = Collections.unmodifiableSet(value);

            // Set the value if the field is not bound
            if (!this.isBound()) {
                // A bound field keeps its value; only the event carries the converted set.
                setValue(value);
            }

            // Set the converted value
            event.setValue(value);
        };
    }
}
