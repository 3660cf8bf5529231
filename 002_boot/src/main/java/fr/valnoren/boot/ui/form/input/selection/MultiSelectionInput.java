/*
 * Models an input whose value is a set of items, typed as SelectionInput with Set<T> as value and
 * T as item. getValueType reports the raw Set class for the whole value. getValue converts each
 * stored element to the item class, which SelectionInput derives from the first loaded item.
 */
package fr.valnoren.boot.ui.form.input.selection;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * The value of a multi-selection input is a set of items
 *
 * @param <T> Value type
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class MultiSelectionInput<T> extends SelectionInput<Set<T>, T> {
    /*************************************************************
     * Methods
     *************************************************************/

    @SuppressWarnings("unchecked")
    @Override
    protected Class<Set<T>> getValueType() {
        // Set.class cannot be typed as Class<Set<T>> directly, so it is cast through Class<?>; the
        // element type is recovered in getValue.
        return (Class<Set<T>>) (Class<?>) Set.class;
    }

    /*************************************************************
     * Methods
     *************************************************************/

    @Override
    public Set<T> getValue(@NonNull Class<Set<T>> type) {
        Set<T> values = super.getValue(type);

        // A missing value stays null and skips conversion entirely.
        if (values == null) {
            return null;
        }

        ConversionService conversionService = Component.get(ConversionService.class);
        // This is the class of the first loaded item, or the inherited fallback when no items are
        // loaded.
        Class<T> itemType = (Class<T>) super.getValueType();

        // Collecting into a set merges elements that convert to equal values, so two stored items
        // mapping to the same T give one element.
        return values.stream()
                .map(item -> conversionService.convert(item, itemType))
                .collect(Collectors.toSet());
    }

    /*************************************************************
     * Constructors
     *************************************************************/

    protected MultiSelectionInput(String boundFieldPath) {
        super(boundFieldPath);
    }

    protected MultiSelectionInput(String id, String name) {
        super(id, name);
    }
}
