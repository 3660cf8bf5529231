/*
 * A form component that puts its bound object into the Spring model under a fixed key. When no
 * object was set, it takes the object from the BindingContext component. The id reported by
 * getBoundObjectId is always the same key that bind writes.
 */
package fr.valnoren.boot.ui.form;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.ui.Form;
import fr.valnoren.boot.ui.component.BindableComponent;
import fr.valnoren.boot.ui.form.binding.BindingContext;

import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.ui.Model;

@Data
@EqualsAndHashCode(callSuper = true)
public class PostBackForm<T> extends BindableComponent implements Form {

    public static final String BOUND_OBJECT_ID = "__boundObject";
    public static final String EVENT_PARAMETER_NAME = "__event";

    private T boundObject;

    /**
     * Returns empty instead of calling Component.get when Component reports no BindingContext.
     */
    public static Optional<BindingContext> tryGetPostBackContext() {
        return Component.exists(BindingContext.class) ? Optional.of(Component.get(BindingContext.class)) : Optional.empty();
    }

    @Override
    public String getBoundObjectId() {
        return BOUND_OBJECT_ID;
    }

    // Falls back to the post-back context's object when none was set explicitly
    @Override
    public void bind(final Model springModel) {
        // An attribute already in the model takes precedence, so repeated calls keep the first
        // value.
        if(!springModel.containsAttribute(BOUND_OBJECT_ID)) {
            // If there is neither an explicit object nor a context, the key is still added, with a
            // null value.
            springModel.addAttribute(BOUND_OBJECT_ID, boundObject == null ?
                    tryGetPostBackContext().map(BindingContext::getBoundObject).orElse(null) : boundObject);
        }
    }

}
