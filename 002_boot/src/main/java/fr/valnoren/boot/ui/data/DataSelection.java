package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.reflection.DynamicReflector;
import fr.valnoren.boot.util.Resettable;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NonNull;

/**
 * Bean d'état d'une sélection.
 */
@Data
public class DataSelection<T> implements Resettable, Serializable {

    /**
     * Keep this value unchanged so previously serialized selections still deserialize.
     */
    private static final long serialVersionUID = 1264251162063898132L;

    /**
     * Taille de page utilisée pour parcourir la source de données.
     */
    private static final int DEFAULT_DATA_SOURCE_PAGE_SIZE = 500;

    /**
     * Indique si tous les éléments de la liste complète sont sélectionnés.
     */
    private boolean selectAll;

    /**
     * Ensemble d'identifiants des instances sélectionnées.
     */
    private Set<String> itemIdSet = new LinkedHashSet<>();

    /**
     * Indique si le nombre maximal d'éléments a été dépassé.
     */
    private boolean maximumItemCountExceeded;

    /**
     * Convertit chaque identifiant sélectionné en instance de {@code itemType}.
     */
    public List<T> getItems(@NonNull Class<T> itemType) {

        var conversionService = Component.get(ConversionService.class);

        // The order follows the LinkedHashSet, that is, the order in which items were selected.
        return getItemIdSet().stream().map((id) -> conversionService.convert(id, itemType)).toList(); // Stream#toList : liste non modifiable
    }

    /**
     * @param itemId de l'élément à tester
     * @return {@code true} si l'élément est sélectionné.
     */
    public boolean isItemSelected(String itemId) {
        return getItemIdSet().contains(itemId);
    }

    /**
     * @param itemId de l'élément à sélectionner
     * @see DataSelection#unselectItem(java.lang.String)
     */
    public void selectItem(@NonNull String itemId) {
        // Selecting a single item leaves selectAll unchanged.
        itemIdSet.add(itemId);
    }

    /**
     * @param itemId de l'élément à désélectionner
     * @see DataSelection#selectItem(java.lang.String)
     */
    public void unselectItem(@NonNull String itemId) {

        // Removing any item clears selectAll, since the set no longer covers every item.
        selectAll = false;
        itemIdSet.remove(itemId);
    }

    /**
     * Sélectionne tous les éléments de {@code dataSource}.
     *
     * @param dataSource utilisée pour récupérer les éléments et ajouter leurs identifiants à la sélection.
     * @see DataSelection#isSelectAll()
     */
    public void selectAllItems(DataSource<T> dataSource) {

        selectAll = true;

        // The id is the second value of the best available id and is cast to String. Closing the
        // stream restores the data source pagination.
        try (var stream = stream(dataSource).map((item) -> (String) DynamicReflector.getBestAvailableId(item).getSecondValue())) {
            stream.forEach((id) -> itemIdSet.add(id));
        }
    }

    /**
     * Désélectionne tous les éléments de {@code dataSource}.
     *
     * @param dataSource utilisée pour récupérer les éléments et retirer leurs identifiants de la sélection.
     * @see DataSelection#isSelectAll()
     */
    public void unselectAllItems(DataSource<T> dataSource) {

        selectAll = false;

        try (var stream = stream(dataSource).map((item) -> (String) DynamicReflector.getBestAvailableId(item).getSecondValue())) {
            stream.forEach((id) -> itemIdSet.remove(id));
        }
    }

    /**
     * Réinitialise la sélection.
     *
     * @see Resettable#reset()
     */
    @Override
    public void reset() {
        selectAll = false;
        itemIdSet.clear();

        maximumItemCountExceeded = false;
    }

    /**
     * Parcourt toutes les pages de {@code dataSource} avec un {@code pageSize} de {@link DataSelection#DEFAULT_DATA_SOURCE_PAGE_SIZE}, concaténées une à une via {@code flatMap}.
     * La pagination initiale de {@code dataSource} est restaurée à la fermeture du flux.
     *
     * @see Collection#stream()
     */
    public Stream<T> stream(@NonNull DataSource<T> dataSource) {

        // These values are saved before pagination is changed and are restored only when the
        // returned stream is closed, so callers must close it.
        var initialPageSize = dataSource.getPageSize();
        var initialPageNumber = dataSource.getPageNumber();

        dataSource.setPageNumber(DataPager.DEFAULT_PAGE_NUMBER);
        dataSource.setPageSize(DEFAULT_DATA_SOURCE_PAGE_SIZE);

        // This is a ceiling: 1200 items / 500 = 2.4 gives 3 pages, 1000 items give 2. With 0 items,
        // the count is 0 and the stream is empty.
        long pageCount = (long) Math.ceil((double) dataSource.getItemCount() / dataSource.getPageSize());

        // The first page is fetched immediately as the seed. Later pages are fetched lazily, and
        // the condition reads the page number that the step function has just advanced.
        return Stream.iterate(dataSource.getItems(),
                acc -> dataSource.getPageNumber() <= pageCount,
                acc -> {
                    dataSource.setPageNumber(dataSource.getPageNumber() + 1);
                    return dataSource.getItems();

                }).flatMap(Collection::stream)
                .onClose(() -> {
                    // Restoring the initial size and number lets a pager sharing this data source
                    // keep showing its own page.
                    dataSource.setPageSize(initialPageSize);
                    dataSource.setPageNumber(initialPageNumber);
                });
    }
}
