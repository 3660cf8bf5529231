/*
 * A search input that keeps its current search text in a context parameter named after the input's
 * id, not in the inherited field. The constructor creates that parameter from the given
 * ParameterContext and sets a localized placeholder. Attaching a data source reapplies any search
 * the parameter already holds, so the source comes back filtered. The shorter constructors fall
 * back to the id "search" and to one "this" field matched by case-insensitive containment.
 */
package fr.valnoren.boot.ui.form.input.selection;

import fr.valnoren.boot.configuration.ContextParameter;
import fr.valnoren.boot.configuration.Parameter;
import fr.valnoren.boot.configuration.ParameterContext;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.i18n.StandardMessageSources;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * The value of a search box is a data instance given by its unique identifier
 *
 * @param <T> Item type
 */
@SuppressWarnings({"java:S119"})
@Data
@EqualsAndHashCode(callSuper = true)
public class SearchBox<T> extends SearchInput<T> {
    /*************************************************************
     * Attributes
     *************************************************************/

    protected static final List<SearchableField> DEFAULT_SEARCHABLE_FIELDS = List.of(new SearchableField("this"));

    // Used as both the input id and the name of the context parameter when no id is given.
    public static final String DEFAULT_ID = "search";

    // Parameter
    private Parameter<String> searchParameter;

    /*************************************************************
     * Methods
     *************************************************************/

    @Override
    public void setDataSource(DataSource<T> dataSource) {
        // The data source must be stored first, because search filters whatever getDataSource
        // returns.
        super.setDataSource(dataSource);

        String value = getSearch();
        // With no stored search the new source is left unfiltered.
        if (value != null) {
            search(value);
        }
    }

    @Override
    public String getSearch() {
        // Returns null when no parameter has been created yet.
        return searchParameter != null ? searchParameter.getValue() : null;
    }

    @Override
    protected void setSearch(final String search) {
        // The search is kept in the context parameter that getSearch reads.
        searchParameter.setValue(search);
    }

    /*************************************************************
     * Constructors
     *************************************************************/

    public SearchBox(@NonNull ParameterContext parameterContext, List<SearchableField> searchableFields, String id) {
        // No name is given, so the input is identified by its id alone.
        super(id, null, searchableFields);
        // The placeholder text comes from the command message source under the key "search".
        setPlaceholder(StandardMessageSources.forCommand().getMessage("search"));

        // Create the search parameter
        this.searchParameter = new ContextParameter<>(parameterContext, id, String.class);
    }

    public SearchBox(ParameterContext parameterContext, List<SearchableField> searchableFields) {
        this(parameterContext, searchableFields, DEFAULT_ID);
    }

    // List.of copies the varargs and rejects null elements.
    public SearchBox(ParameterContext parameterContext, @NonNull SearchableField... searchableFields) {
        this(parameterContext, List.of(searchableFields));
    }

    // Searches the item itself, matched by case-insensitive containment.
    public SearchBox(ParameterContext parameterContext) {
        this(parameterContext, DEFAULT_SEARCHABLE_FIELDS);
    }
}
