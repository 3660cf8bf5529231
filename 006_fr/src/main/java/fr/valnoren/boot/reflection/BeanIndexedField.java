/*
 * Adds a map key or list position to a named property. Reads and writes both first read the
 * container through the property's getter, then look up or update the entry in place, so the
 * property's own setter is never used.
 */
package fr.valnoren.boot.reflection;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class BeanIndexedField extends BeanField {

	private final Object index;

	public BeanIndexedField(String id, @NonNull Object index) {
		super(id);
		this.index = index;
	}

	@Override
	public Object getValue(Object obj) {
		obj = super.getValue(obj);
		if (obj instanceof Map<?, ?>) {
			// Map keys are used as parsed, so a numeric index only finds an entry stored under an
			// equal key.
			return ((Map<?, ?>) obj).get(getIndex());
		}
		if (obj instanceof List<?>) {
			// List indexes must be numbers; a string index fails here with a cast error.
			return ((List<?>) obj).get(((Number) getIndex()).intValue());
		}
		// A null container or any other type, such as an array, ends here.
		throw new IllegalArgumentException(getInvalidFieldValueMessage(obj));
	}

	@Override
	public void setValue(Object obj, Object value) {
		obj = super.getValue(obj);
		if (obj instanceof Map<?, ?>) {
			((Map<Object, Object>) obj).put(getIndex(), value);
			return;
		}
		if (obj instanceof List<?>) {
			((List<Object>) obj).set(((Number) getIndex()).intValue(), value);
			return;
		}
		throw new IllegalArgumentException(getInvalidFieldValueMessage(obj));
	}

	private String getInvalidFieldValueMessage(Object obj) {
		return "Invalid field value \"" + obj + "\" for indexed field \"" + getId() + "\".";
	}

	@Override
	public String format() {
		// String indexes are escaped but not quoted, so the output can differ from what
		// createIndexed builds.
		return getId() + BeanFieldPath.INDEXABLE_START_DELIMITER_CHAR + (index instanceof String ? BeanFieldPath.escapeString((String) index) : index) + BeanFieldPath.INDEXABLE_END_DELIMITER_CHAR;
	}
}
