/*
 * Turns a list of items into a grid of cell components, with one header component per column and
 * one body component per column and item. Header components are rebuilt whenever the columns
 * change. Body components are rebuilt by bind, which pulls the items from the data source.
 * Changing the source or the columns rebinds at once only when body components already exist, so a
 * table that was never bound stays unbound.
 */
package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.component.BindableComponent;
import fr.valnoren.boot.ui.rendering.CellRenderer;
import fr.valnoren.boot.ui.rendering.CellRenderers;
import fr.valnoren.boot.ui.rendering.RowStyleSelector;
import fr.valnoren.boot.ui.util.HorizontalAlignment;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.springframework.ui.Model;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DataTable<T> extends BindableComponent {

	@NonNull
	private List<? extends Column> columns;
	private DataSource<T> dataSource;

	@NonNull
	private RowStyleSelector<?> rowStyleSelector = RowStyleSelector.NONE;
	private boolean headered = true;
	private boolean bordered = true;
	private boolean striped = true;

	/**
	 * Stays empty until a bind with a data source, and is emptied again when the source is set to
	 * null.
	 */
	private List<T> items = Collections.emptyList();
	private Component[] headerCellComponents;
	/**
	 * Indexed by column first, then by item, so cellComponents[x][y] is column x for item y; it is
	 * null before the first bind that has a source.
	 */
	private Component[][] cellComponents;

	public void setDataSource(final DataSource<T> dataSource) {
		// Setting an equal source does nothing, so no rebind happens.
		if (Objects.equals(this.dataSource, dataSource)) {
			return;
		}
		// Detaching drops the items and body cells, and because cellComponents is now null no
		// rebind follows.
		if (dataSource == null) {
			items = Collections.emptyList();
			cellComponents = null;
		}
		this.dataSource = dataSource;
		// Rebinds only a table that was already bound.
		if (cellComponents != null) {
			bind(null);
		}
	}

	public void setColumns(@NonNull final List<? extends Column> columns) {
		this.columns = columns;
		// Header cells are rebuilt right away because they depend only on the columns.
		headerCellComponents = createHeaderCellComponents(this.columns);
		if (cellComponents != null) {
			bind(null);
		}
	}

	public DataTable(final List<? extends Column> columns) {
		setColumns(columns);
	}

	public DataTable(final Column... columns) {
		// List.of rejects null elements and gives an unmodifiable list.
		this(List.of(columns));
	}

	protected Component[] createHeaderCellComponents(final List<? extends Column> columns) {
		final int columnCount = columns.size();
		final var components = new Component[columnCount];
		for (int x = 0; x < columnCount; x++) {
			final var column = columns.get(x);
			// The header renderer receives the column's name as the value to show.
			components[x] = column.headerCellRenderer.createCellComponent(
					this,
					column,
					column.getName());
		}
		return components;
	}

	protected Component[][] createCellComponents(final List<? extends Column> columns, final List<T> items) {
		final int columnCount = columns.size();
		// One outer array per column and one inner entry per item, so 3 columns and 2 items give a
		// 3 by 2 array.
		final var components = new Component[columnCount][];
		final int itemCount = items.size();
		for (int x = 0; x < columnCount; x++) {
			final var column = columns.get(x);
			components[x] = new Component[itemCount];
			for (int y = 0; y < itemCount; y++) {
				components[x][y] = column.cellRenderer.createCellComponent(
						this,
						column,
						column.valueSelector.apply(items.get(y)));
			}
		}
		return components;
	}

	@Override
	public void bind(final Model springModel) {
		if (dataSource == null) {
			return;
		}
		items = dataSource.getItems();
		cellComponents = createCellComponents(columns, items);
	}

	@Getter
	@Setter
	@EqualsAndHashCode
	@ToString
	public static abstract class Column implements Nameable {

		protected static final HorizontalAlignment DEFAULT_HORIZONTAL_ALIGNMENT = HorizontalAlignment.LEFT;

		@NonNull
		private CellRenderer headerCellRenderer = CellRenderers.forLabel();
		@NonNull
		private CellRenderer cellRenderer;
		@NonNull
		private Function<Object, Object> valueSelector;
		private String width;
		@NonNull
		private HorizontalAlignment horizontalAlignment = DEFAULT_HORIZONTAL_ALIGNMENT;

		public Column(@NonNull final CellRenderer cellRenderer, @NonNull final Function<Object, Object> valueSelector) {
			this.cellRenderer = cellRenderer;
			this.valueSelector = valueSelector;
		}

	}

}
