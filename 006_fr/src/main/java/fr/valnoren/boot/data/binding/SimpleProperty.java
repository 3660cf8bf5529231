/*
 * Holds a property value in fields. Lombok @Data generates accessors, equals, hashCode and
 * toString, while the changed flag gets no getter and is read only through hasValueChanged.
 */
package fr.valnoren.boot.data.binding;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

@Data
public class SimpleProperty<T> implements Property<T>
{
    private final String id;
    private T value;
    private T initialValue;
    @Getter(AccessLevel.NONE)
    private boolean valueChanged;

    public SimpleProperty(@NonNull final String id, final T value)
    {
        this.id = id;
        this.value = value;
        // The starting value is the one reset() restores, unless setInitialValue replaces it.
        this.initialValue = value;
    }

    public SimpleProperty(final String id)
    {
        this(id, null);
    }

    @Override
    public boolean hasValueChanged()
    {
        return this.valueChanged;
    }

    @Override
    public boolean setValue(final T value)
    {
        // An equal value, including null against null, returns false without marking the property
        // changed.
        if (Objects.equals(this.value, value))
        {
            return false;
        }

        this.value = value;
        this.valueChanged = true;

        return true;
    }

    @Override
    public void reset()
    {
        // Restores initialValue, which setInitialValue may have replaced, and clears the changed
        // flag.
        this.value = this.initialValue;
        this.valueChanged = false;
    }
}
