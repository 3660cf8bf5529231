package fr.valnoren.boot.data;

import fr.valnoren.boot.data.filtering.dsl.SortOrder;

import java.util.List;

/**
 * Une instance de cette interface procure un flux de données paginé, filtré
 * et trié.
 *
 * @param <T> Le type de donnée
 */
public interface DataSource<T> {

    /**
     * Cette propriété tient la taille de page par défaut
     */
    public static final int DEFAULT_PAGE_SIZE = 100;

    /**
     * @return La quantité d'items de donnée dans cette source donnée
     */
    public long getItemCount();

    /**
     * @return Les items de cette source de données selon les paramètres
     *         paginable, filtre et trie en cours.
     */
    public List<T> getItems();

    /**
     * @return La taille de page de données
     */
    public int getPageSize();

    /**
     * @param pageSize La taille de page de données
     */
    public void setPageSize(int pageSize);

    /**
     * @return Le numéro de page
     */
    public int getPageNumber();

    /**
     * @param pageNumber Le numéro de page
     */
    public void setPageNumber(int pageNumber);

    /**
     * @return Le filtre appliqué à cette source de donnée (null si les données
     *         sont toutes chargées)
     */
    public DataFilter<T> getFilter();

    /**
     * @param filter Le filtre appliqué à cette source de donnée (null pour ne
     *               pas appliquer de filtrage)
     */
    public void setFilter(DataFilter<T> filter);

    /**
     * @return Le tri appliqué à cette source de donnée
     */
    public SortOrder<T> getOrder();

    /**
     * @param order Le tri appliqué à cette source de donnée
     */
    public void setOrder(SortOrder<T> order);

    /**
     * Trie les données selon leur propriété "uid".
     *
     * @param ascending Le tri ascendant ?
     */
    public default void setOrder(boolean ascending) {
        // Sorts on the "uid" field path, the same name DataObject.update excludes by default; true
        // means ascending.
        setOrder(new SortOrder<T>("uid", ascending));
    }

}
