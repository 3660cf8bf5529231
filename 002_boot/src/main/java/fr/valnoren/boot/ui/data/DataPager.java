package fr.valnoren.boot.ui.data;

import static lombok.AccessLevel.PROTECTED;

import fr.valnoren.boot.configuration.ContextParameter;
import fr.valnoren.boot.configuration.Parameter;
import fr.valnoren.boot.configuration.ParameterContext;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.util.ComponentUpdater;
import fr.valnoren.boot.util.Resettable;

import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Représentation générique d'un paginateur permettant d'agir sur les propriétés {@code pageSize} et {@code pageNumber} associées à une {@link DataSource}.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class DataPager extends Component implements ComponentUpdater, Resettable {

    /**
     * La valeur du champ identifiant {@link Component#id} attribué par défaut à cette classe.
     */
    public static final String DEFAULT_ID = "pager";

    /**
     * 10
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * 1
     */
    public static final int DEFAULT_PAGE_NUMBER = 1;

    private static final String PAGE_SIZE_SUFFIX = "-size";

    private static final String PAGE_NUMBER_SUFFIX = "-page";

    private DataSource<?> dataSource;

    @Setter(PROTECTED)
    private Parameter<Integer> pageSizeParameter;

    @Setter(PROTECTED)
    private Parameter<Integer> pageNumberParameter;

    /**
     * -1 means "not yet computed". getPageCount fills it lazily and reset restores the sentinel.
     */
    @Setter(PROTECTED)
    private int pageCount = -1;

    /**
     * Liste des identifiants de {@link Component} qu'il sera nécessaire de mettre à jour après pagination des données.
     * Par exemple la {@link DataTable} contenant un contenu soumis à pagination.
     *
     * @see DataPager#updateComponents()
     */
    @Getter
    @Setter(PROTECTED)
    private List<String> updatedComponentIds = Collections.emptyList();


    public int getPageSize() {
        // The Integer parameter value is unboxed, so a null value would throw a
        // NullPointerException.
        return pageSizeParameter.getValue();
    }

    public int getPageNumber() {
        return pageNumberParameter.getValue();
    }

    /**
     * Nombre de pages de données à afficher, en partant du principe que {@code dataSource} ne retournera pas plus d'éléments que {@code pageSize} lors de la récupération des données.
     * La valeur est calculée au premier appel puis conservée jusqu'à {@link DataPager#reset()} ou au changement de source.
     */
    public int getPageCount() {

        if (pageCount == -1) {

            // For example, 23 items with a page size of 10 gives ceil(2.3) = 3 pages. Without a
            // data source the count is 0. The value is cached, so a later page size change is not
            // reflected until reset.
            pageCount = dataSource != null ? (int) Math.ceil((double) dataSource.getItemCount() / getPageSize()) : 0;
        }

        return pageCount;
    }

    /**
     * Renseigne le nombre d'éléments à afficher par page ({@link DataSource#setPageSize(int)}) ainsi que le numéro de la page à afficher ({@link DataSource#setPageNumber(int)}).
     * Réinitialise le paginateur si {@code dataSource} vaut {@code null}.
     */
    public void setDataSource(DataSource<?> dataSource) {

        this.dataSource = dataSource;

        if (dataSource == null) {
            // Clearing the source also restores the size and page parameters to their defaults and
            // drops the cached count.
            reset();

        } else {
            // The current parameter values are pushed into the new source so it fetches the page
            // the pager shows.
            dataSource.setPageNumber(getPageNumber());
            dataSource.setPageSize(getPageSize());
            pageCount = -1;
        }
    }

    protected DataPager(@NonNull ParameterContext parameterContext, String id, int pageSize) {

        super(id);

        // Parameter keys derive from the id: "pager" gives "pager-size" and "pager-page". Pagers
        // sharing an id in one context share these values.
        this.pageSizeParameter = new ContextParameter<>(parameterContext, id + PAGE_SIZE_SUFFIX, Integer.class, pageSize);
        this.pageNumberParameter = new ContextParameter<>(parameterContext, id + PAGE_NUMBER_SUFFIX, Integer.class, DEFAULT_PAGE_NUMBER);
    }

    /**
     * @see Resettable#reset()
     */
    @Override
    public void reset() {

        pageSizeParameter.reset();
        pageNumberParameter.reset();

        pageCount = -1;
    }

    /**
     * Passe à la page précédente.
     *
     * @see DataPager#goToPage(int)
     */
    public void previousPage() {
        goToPage(getPageNumber() - 1);
    }

    /**
     * Passe à la page suivante.
     *
     * @see DataPager#goToPage(int)
     */
    public void nextPage() {
        goToPage(getPageNumber() + 1);
    }

    private void goToPage(int pageNumber) {

        // Moving to the current page does nothing and leaves the parameter untouched.
        if (getPageNumber() == pageNumber) {
            return;
        }
        // Values below 1 become 1, so previousPage on page 1 keeps page 1.
        pageNumberParameter.setValue(Math.max(pageNumber, DEFAULT_PAGE_NUMBER));
    }

    /**
     * @param components Liste de {@link Component} qu'il sera nécessaire de mettre à jour lors d'un appel à {@link DataPager#updateComponents()}.
     */
    @Override
    public void registerUpdatedComponents(@NonNull List<? extends Component> components) {
        // The previous list is replaced, not extended. Only the ids are kept, in an unmodifiable
        // list.
        this.updatedComponentIds = components.stream().map(Component::getId).toList();
    }
}
