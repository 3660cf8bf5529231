/*
 * Holds the object a form binds to and a post-back flag, and hands out a Binding for each field
 * path over that object. The static helper installs the string and java.time editors that Binding
 * applies to each binder it creates.
 */
package fr.valnoren.boot.ui.form.binding;

import fr.valnoren.boot.cdi.Component;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.Data;
import lombok.NonNull;

import org.springframework.beans.PropertyEditorRegistry;

@Data
public class BindingContext {

    public static BindingContext getInstance() {
        return Component.get(BindingContext.class);
    }

    public static void registerCustomEditors(final @NonNull PropertyEditorRegistry propertyEditorRegistry) {
        // Each editor applies to every field of its type and replaces any earlier editor
        // registered for that type.
        propertyEditorRegistry.registerCustomEditor(String.class, new BlankStringEditor());
        propertyEditorRegistry.registerCustomEditor(LocalDate.class, new LocalDateEditor());
        propertyEditorRegistry.registerCustomEditor(LocalTime.class, new LocalTimeEditor());
        propertyEditorRegistry.registerCustomEditor(LocalDateTime.class, new LocalDateTimeEditor());
    }

    @NonNull
    private Object boundObject;
    private boolean postBack;

    public Binding getBinding(final @NonNull String boundFieldPath) {
        // Each call creates a new Binding, with its own binder and binding result.
        return new Binding(boundObject, boundFieldPath);
    }

    public BindingContext(final @NonNull Object boundObject) {
        this.boundObject = boundObject;
    }

}
