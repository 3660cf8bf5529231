/*
 * Keeps a sort order as two context parameters, a field id and an ascending flag, whose keys come
 * from the component id. Each read rebuilds the order from the parameters' current values.
 * Attaching a data source passes that order to it, and detaching resets both parameters to their
 * defaults. Listed sortable fields pair an id with a display name, and registered components are
 * kept only as their ids.
 */
package fr.valnoren.boot.ui.data;

import static lombok.AccessLevel.PROTECTED;

import fr.valnoren.boot.configuration.ContextParameter;
import fr.valnoren.boot.configuration.Parameter;
import fr.valnoren.boot.configuration.ParameterContext;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.i18n.MessageSource;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.util.ComponentUpdater;
import fr.valnoren.boot.util.Resettable;

import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class DataSorter extends Component implements ComponentUpdater, Resettable {

	public static final String DEFAULT_ID = "sorter";

	/**
	 * Fallback order on the uid field, descending because the ascending flag is false.
	 */
	public static final SortOrder DEFAULT_ORDER = new SortOrder("uid", false);

	private static final String FIELD_ID_SUFFIX = "-field";
	private static final String ASCENDING_SUFFIX = "-ascending";

	private final List<SortableField> sortableFields;
	private final boolean defaultOrderVisible;

	private DataSource<?> dataSource;

	@Setter(PROTECTED)
	private Parameter<String> fieldIdParameter;
	@Setter(PROTECTED)
	private Parameter<Boolean> ascendingParameter;

	@Setter(PROTECTED)
	private List<String> updatedComponentIds = Collections.emptyList();

	public SortOrder getOrder() {
		// Builds a new SortOrder from the parameters' current values on every call, so it reflects
		// whatever the context holds at that moment.
		return new SortOrder(fieldIdParameter.getValue(), ascendingParameter.getValue());
	}

	public SortOrder getDefaultOrder() {
		return new SortOrder(
				fieldIdParameter.getDefaultValue(),
				ascendingParameter.getDefaultValue());
	}

	public void setDataSource(final DataSource<?> dataSource) {
		this.dataSource = dataSource;
		// A null source puts the sort back to its defaults instead of passing an order on.
		if (dataSource == null) {
			reset();
			return;
		}
		// The newly attached source receives the order as read from the parameters right now.
		dataSource.setOrder(getOrder());
	}

	protected DataSorter(@NonNull final ParameterContext parameterContext,
			@NonNull final SortOrder defaultOrder,
			@NonNull final List<SortableField> sortableFields,
			final String id) {
		super(id);
		this.sortableFields = sortableFields;
		// True only when the default order's field id matches none of the sortable fields; it is
		// computed once here and never updated.
		defaultOrderVisible = Identifiable.find(defaultOrder.getFieldId(), sortableFields).isEmpty();

		// Parameter keys are the id plus a suffix, so id "sorter" gives "sorter-field" and
		// "sorter-ascending"; the given order supplies the default values.
		fieldIdParameter = new ContextParameter<>(
				parameterContext,
				id + FIELD_ID_SUFFIX,
				String.class,
				defaultOrder.getFieldId());
		ascendingParameter = new ContextParameter<>(
				parameterContext,
				id + ASCENDING_SUFFIX,
				Boolean.class,
				defaultOrder.isAscending());
	}

	@Override
	public void reset() {
		fieldIdParameter.reset();
		ascendingParameter.reset();
	}

	@Override
	public void registerUpdatedComponents(@NonNull final List<? extends Component> components) {
		// Keeps only the ids of the given components, replacing any earlier list.
		updatedComponentIds = components.stream().map(Component::getId).toList();
	}

	@Getter
	@RequiredArgsConstructor
	@EqualsAndHashCode
	@ToString
	public static class SortableField implements Identifiable, Nameable {

		@NonNull
		private final String id;
		@NonNull
		private final String name;

		public SortableField(final String id, @NonNull final MessageSource messageSource) {
			// The display name is the message looked up with the field id as its key.
			this(id, messageSource.getMessage(id));
		}

	}

}
