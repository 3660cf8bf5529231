/*
 * Reads and writes one field path of one object through a Spring DataBinder that is built on first
 * use. Every accessor goes through getBinder, so the conversion service and editors are in place
 * before the first read or write.
 */
package fr.valnoren.boot.ui.form.binding;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.data.binding.Bindable;

import java.util.List;

import lombok.Data;
import lombok.NonNull;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.core.convert.ConversionService;
import org.springframework.validation.DataBinder;

@Data
public class Binding {

    @NonNull
    private final Object boundObject;
    @NonNull
    private final String boundFieldPath;
    private DataBinder binder;

    public DataBinder getBinder() {
        if(binder == null) {
            binder = new DataBinder(boundObject);
            binder.setConversionService(Component.get("mvcConversionService", ConversionService.class));
            BindingContext.registerCustomEditors(binder);
            // This runs after the shared editors are registered, so editors the object registers
            // for the same type replace them.
            if(boundObject instanceof Bindable bindable) {
                bindable.bind(binder);
            }
        }
        return binder;
    }

    public Object getRawValue() {
        return getBinder().getBindingResult().getRawFieldValue(boundFieldPath);
    }

    public <T> T getValue(final @NonNull Class<? extends T> type) {
        // Converts the raw value with the binder's editors and conversion service. The cast is
        // unchecked.
        return (T) getBinder().convertIfNecessary(getRawValue(), type);
    }

    /**
     * Unlike getRawValue, this formats the value through registered editors, and after a failed
     * bind it may return the rejected value.
     */
    public Object getValue() {
        return getBinder().getBindingResult().getFieldValue(boundFieldPath);
    }

    public void setValue(Object value) {
        // Binding failures such as type mismatches are recorded in the binder's binding result
        // instead of being thrown.
        getBinder().bind(new MutablePropertyValues(List.of(new PropertyValue(boundFieldPath, value))));
    }

}
