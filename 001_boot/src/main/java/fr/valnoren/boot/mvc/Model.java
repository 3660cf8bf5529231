package fr.valnoren.boot.mvc;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.valnoren.boot.data.binding.Bindable;

import java.beans.Transient;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.validation.DataBinder;

/**
 * The base interface that must be implemented by all models of the application.
 */
public interface Model extends Bindable<DataBinder> {

    /**
     * Returns a new empty map on every call, so entries added to it are lost unless an
     * implementation overrides this method.
     */
    @Transient
    @JsonIgnore
    default Map<String, Object> getUnboundFieldMap() {
        return new LinkedHashMap<>(3);
    }

    @Override
    default void bind(DataBinder binder) {
        // Default implementation: no custom field binding configuration
    }

}
