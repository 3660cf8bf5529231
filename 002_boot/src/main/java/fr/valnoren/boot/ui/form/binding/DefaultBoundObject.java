/*
 * A bound object whose only state is a map of field values kept in insertion order.
 */
package fr.valnoren.boot.ui.form.binding;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class DefaultBoundObject {

    private final Map<String, Object> unboundFieldMap = new LinkedHashMap<>();

}
