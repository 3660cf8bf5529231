/*
 * Base for single-selection inputs that narrow their data source with a search text. Each
 * SearchableField turns a search value into a BooleanExpression. createFilter joins the
 * expressions of all fields with OR into one DataFilter. search first records the text through
 * setSearch, then installs that filter on the data source. The input also carries auto-submit
 * settings, enabled by default with a delay of 800.
 */
package fr.valnoren.boot.ui.form.input.selection;

import fr.valnoren.boot.data.DataFilter;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.data.filtering.dsl.BooleanExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonExpression;
import fr.valnoren.boot.data.filtering.dsl.ComparisonOperator;
import fr.valnoren.boot.data.filtering.dsl.LogicalExpression;
import fr.valnoren.boot.data.filtering.dsl.LogicalOperator;
import fr.valnoren.boot.util.Streams;

import java.util.List;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * The value of a search input is a data instance given by its unique identifier
 *
 * @param <T> Item type
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class SearchInput<T> extends SingleSelectionInput<T> {
    /*************************************************************
     * Internal classes
     *************************************************************/

    @Data
    public static class SearchableField {
        /**
         * Stays null when the field is built from a custom expression builder.
         */
        private String path;

        /**
         * Only readable from this package and subclasses, where createFilter applies it.
         */
        @Getter(AccessLevel.PROTECTED)
        private Function<Object, BooleanExpression> filterExpressionBuilder;

        public SearchableField(@NonNull Function<Object, BooleanExpression> filterExpressionBuilder) {
            this.filterExpressionBuilder = filterExpressionBuilder;
        }

        public SearchableField(@NonNull String path, @NonNull ComparisonOperator operator) {
            this.path = path;
            // The lambda captures path and operator; for example path "name", CONTAINS_IGNORE_CASE
            // and value "ab" give ComparisonExpression("name", CONTAINS_IGNORE_CASE, "ab").
            this.filterExpressionBuilder = value -> new ComparisonExpression(path, operator, value);
        }

        public SearchableField(String path) {
            // Defaults the comparison to case-insensitive containment.
            this(path, ComparisonOperator.CONTAINS_IGNORE_CASE);
        }
    }

    /*************************************************************
     * Attributes
     *************************************************************/

    // The filter parameter
    private String search;

    // Auto-submission
    private int autoSubmitDelay = 800;
    private boolean autoSubmit = true;

    private final List<SearchableField> searchableFields;

    /*************************************************************
     * Constructors
     *************************************************************/

    protected SearchInput(String id, String name, @NonNull List<SearchableField> searchableFields) {
        super(id, name);

        this.searchableFields = searchableFields;
    }

    protected SearchInput(String boundFieldPath, @NonNull List<SearchableField> searchableFields) {
        super(boundFieldPath);

        this.searchableFields = searchableFields;
    }

    /*************************************************************
     * Methods
     *************************************************************/

    protected DataFilter<T> createFilter(String value) {
        // A null search gives no filter; with fields "name" and "code" and value "ab", the filter
        // is name matches "ab" OR code matches "ab".
        return value != null ? new DataFilter<>(LogicalExpression.combine(LogicalOperator.OR, Streams.toIterable(getSearchableFields().stream()
                .map(field -> field.getFilterExpressionBuilder().apply(value))))) : null;
    }

    /**
     * The text is recorded before the checks, so getSearch reflects it even when false is
     * returned.
     */
    public boolean search(String value) {
        // Set current search
        setSearch(value);

        // Get data source
        DataSource<T> dataSource = getDataSource();
        if (dataSource == null) {
            // Without a data source nothing is filtered.
            return false;
        }

        // Set filter
        DataFilter<T> filter = createFilter(value);
        if (filter == null) {
            // A null search leaves the filter previously set on the source unchanged.
            return false;
        }
        dataSource.setFilter(filter);

        return true;
    }

    /**
     * Subclasses override this to store the text elsewhere, as SearchBox does with its context
     * parameter.
     */
    protected void setSearch(final String search) {
        this.search = search;
    }
}
