package fr.valnoren.boot.data;

import fr.valnoren.boot.data.filtering.dsl.SortOrder;
import fr.valnoren.boot.functional.Box;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Streams;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Une instance de cette interface expose des opérations génériques d'accès aux
 * données vers une source persistante.
 *
 * @param <T>
 *            Le type des données
 */
public interface DataRepository<T>
        extends
            DataProvider<T> {

    /**
     * Cette propriété tient le nombre d'items chargé à chaque appel de
     * {@link #findItems(DataFilter, SortOrder, long, long)} par
     * {@link #stream(DataFilter, SortOrder)}.
     */
    public static final int DEFAULT_STREAM_TAKE_COUNT = 100;

    /**
     * @return les nombres d'items dans cette source
     */
    public default long countItems() {
        // A null filter counts every item in the source.
        return countItems(null);
    }

    /**
     * @param filter L'expression filtrante
     * @return les nombres d'items dans cette source correspondant à
     *         l'expression filtrante
     */
    public long countItems(DataFilter<T> filter);

    /**
     * {@inheritDoc}
     * <p>
     * Il est coutumier de multiplier les moyens de trouver un item par son UID.
     * Chaque source de données ({@link DataRepository}) peut offrir une
     * sémantique propre pour cette recherche.
     * <p>
     * Par exemple via une base de donnée ou un API (web) de donnée il est
     * courant de faire une requête spécifique à cette recherche, d'autres
     * mécaniques telles que le caching mémoire ou la complétion par récursion
     * de l'arbre de donnée peuvent également fonctionner en parallèle.
     */
    @Override
    public Optional<T> findItem(String id);

    /**
     * Cette méthode find un élément dans cette source persistante selon un
     * critère
     * 
     * @param filter L'expression filtrante
     * @return Un item de donnée correspondant à ce critère
     */
    public default Optional<T> findItem(DataFilter<T> filter) {
        // Requests only the first match (skip 0, take 1) with no sort, so which item comes back
        // depends on the source's own ordering.
        return Lists.tryGet(findItems(filter, null, 0, 1), 0);
    }

    /**
     * Cette méthode récupère les éléments de cette source persistante selon un
     * critère
     * 
     * @param filter L'expression filtrante
     * @param order  Le tri des données
     * @param skipCount Le numéro de la ligne de départ
     * @param takeCount Le nombre de lignes afin de réduire la liste de
     *                  résultats
     * 
     * @return Les items de cette source persistante selon un critère
     */
    public List<T> findItems(DataFilter<T> filter, SortOrder<T> order, long skipCount, long takeCount);

    /**
     * {@inheritDoc}
     * <p>
     * Charge tous les items de cette source de données via
     * {@link #findItems(DataFilter, SortOrder, long, long)} dans un
     * {@link Stream}.
     * 
     * @see #findItems(DataFilter, SortOrder, long, long)
     */
    @Override
    public default Stream<T> stream() {
        // Null filter and null order: every item, in the order the source returns them.
        return stream(null, null);
    }

    /**
     * Cette méthode charge tous les items de cette source de données selon un
     * filtre et selon un tri.
     * <p>
     * La logique de chargement de cette méthode est: appeler
     * {@link #countItems(DataFilter)}, puis pour chaque chargement (par défaut
     * 100 items) appeler
     * {@link #findItems(DataFilter, SortOrder, long, long)}.
     * 
     * @see #countItems(DataFilter)
     * @see #findItems(DataFilter, SortOrder, long, long)
     * 
     * @param filter L'expression filtrante
     * @param order  Le tri des données
     * @return Les items de cette source de données selon un
     *         {@link Stream stream}
     */
    public default Stream<T> stream(DataFilter<T> filter, SortOrder<T> order) {
        // stream query engine en fonction de cette requête
        long totalCount = countItems(filter);

        // Calcul de l'item de départ et stream complet
        Box<Long> boxedCount = new Box<>(0l);

        // The total is counted once, up front, so items added or removed while streaming do not
        // change where it stops. The first page is fetched as soon as stream is called, before any
        // consumption. The offset lives in a Box because lambdas can only capture effectively
        // final locals. Example with 250 items: pages start at offsets 0, 100 and 200, and
        // streaming stops once the offset reaches 250 or more.
        return Streams.iterate(findItems(filter, order, 0, DEFAULT_STREAM_TAKE_COUNT), item -> {
            // Vérification de la progression
            return boxedCount.getValue().longValue() < totalCount;
        }, item -> {
            // Incrémentation du nombre d'item déjà chargé et lancement d'un
            // sous-stream (du stream parent)
            boxedCount.setValue(boxedCount.getValue() + DEFAULT_STREAM_TAKE_COUNT);

            // The offset always grows by 100, whatever the size of the page actually returned.
            return findItems(filter, order, boxedCount.getValue(), DEFAULT_STREAM_TAKE_COUNT);
        }).flatMap(Collection::stream);
    }

    /**
     * Cette méthode créé ou enregistre les changements de cet item dans la
     * source de données.
     * 
     * @param item L'item à enregistrer
     * @return Les propriétés générées depuis le serveur
     */
    public T saveItem(T item);

    /**
     * Cette méthode supprime un élément
     * 
     * @param id L'identifiant de l'item à supprimer
     */
    public void deleteItem(String id);

    /**
     * Cette méthode supprime un élément
     * 
     * @param item L'item à supprimer
     */
    public void deleteItem(T item);

    /**
     * Cette méthode supprime tous les éléments
     */
    public void deleteAll();

}
