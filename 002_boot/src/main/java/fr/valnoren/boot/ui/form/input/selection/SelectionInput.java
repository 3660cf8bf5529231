package fr.valnoren.boot.ui.form.input.selection;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.i18n.LocalizedEnum;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.text.Formattable;
import fr.valnoren.boot.ui.Input;

import java.util.List;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Setter;

/**
 * The value of a select is the selected item or the unique identifier of the selected item
 *
 * @param <T> Value type
 * @param <U> Item type
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class SelectionInput<T, U> extends Input<T> {
    /*************************************************************
     * Attributes
     *************************************************************/

    /**
     * Let's convert any object to a string with the conversion service to get its id
     */
    public static final Function<Object, String> DEFAULT_ITEM_ID_SELECTOR = item -> {
        // The id is the item's String conversion, so items with equal string forms share an id.
        return Component.get(ConversionService.class).convert(item, String.class);
    };

    /**
     * Let's use any available means to get the name of an item
     */
    public static final Function<Object, String> DEFAULT_ITEM_NAME_SELECTOR = item -> {
        // Order matters: an item implementing several of these interfaces uses the first match. A
        // null item gives "null".
        if (item instanceof LocalizedEnum e) {
            return e.translation();
        } else if (item instanceof Formattable formattable) {
            return formattable.format();
        } else if (item instanceof Nameable nameable) {
            return nameable.getName();
        } else {
            return String.valueOf(item);
        }
    };

    /**
     * Lombok's setter throws on null, so a selector is always present.
     */
    @NonNull
    @Setter(AccessLevel.PUBLIC)
    @SuppressWarnings("unchecked")
    private Function<U, String> itemIdSelector = (Function<U, String>) DEFAULT_ITEM_ID_SELECTOR;

    @NonNull
    @Setter(AccessLevel.PUBLIC)
    @SuppressWarnings("unchecked")
    private Function<U, String> itemNameSelector = (Function<U, String>) DEFAULT_ITEM_NAME_SELECTOR;

    // Data source (responsible for fetching the items)
    private DataSource<U> dataSource;

    /**
     * Only subclasses fill the item list.
     */
    @Setter(AccessLevel.PROTECTED)
    private List<U> items;

    /*************************************************************
     * Methods
     *************************************************************/

    @SuppressWarnings("unchecked")
    @Override
    protected Class<T> getValueType() {
        // Get items
        List<U> items = getItems();

        // The value type is inferred from the runtime class of the first item, so a mixed list
        // takes the first item's class. With no items, it falls back to Input's type.
        return items != null && !items.isEmpty() ? (Class<T>) items.get(0).getClass() : super.getValueType();
    }

    /**
     * Clearing the items forces subclasses to reload them after calling this method.
     */
    public void setDataSource(DataSource<U> dataSource) {
        this.dataSource = dataSource;

        // Flush items
        this.items = null;
    }

    protected SelectionInput(String boundFieldPath) {
        super(boundFieldPath);
    }

    protected SelectionInput(String id, String name) {
        super(id, name);
    }

    public String getItemId(U item) {
        return this.itemIdSelector.apply(item);
    }

    public String getItemName(U item) {
        return this.itemNameSelector.apply(item);
    }
}
