package fr.valnoren.boot.data;

import fr.valnoren.boot.functional.Box;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.util.Streamable;
import fr.valnoren.boot.util.Streams;

import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Un data service représente une interface qui consomme une API de données
 *
 * @param <T> Le type des données
 * @param <E> Le type d'une exception technique
 */
public interface DataService<T, E extends Exception>
        extends
            Streamable<T> {

    /**
     * Cette méthode permet la recherche d'éléments dans une source de données
     * depuis une requête.
     *
     * @param query La requête
     * @return Le résultat de cette requête sur la source de données
     * @throws E En cas d'échec technique
     */
    public DataQuery.Result<T> executeQuery(DataQuery<T> query) throws E;

    /**
     * Cette méthode permet la recherche d'éléments dans une source de données
     * depuis une requête.
     *
     * @param query La requête
     * @return Le résultat de cette requête sur la source de données
     * @throws E En cas d'échec technique
     */
    public default DataQuery.Result<T> executeQuery(String query) throws E {
        // The text is first parsed with DataQuery.parse, then handed to the typed overload.
        return executeQuery(DataQuery.parse(query));
    }

    /**
     * Cette propriété tient le nombre d'items chargé par défaut lors de
     * l'invocation de la méthode {@link #executeQuery(DataQuery)} via le stream
     * générique
     */
    public static final int DEFAULT_STREAM_QUERY_TAKE_COUNT = 50;

    /**
     * Charge tous les items de cette source de données via
     * {@link #executeQuery(DataQuery)} dans un {@link Stream}.
     * 
     * @see #executeQuery(DataQuery)
     */
    @Override
    public default Stream<T> stream() {
        // Only take is set to 50; skip and the other query settings keep the builder's defaults.
        return stream(DataQuery.<T>builder()
                .take(DEFAULT_STREAM_QUERY_TAKE_COUNT)
                .build());
    }

    /**
     * Cette méthode charge tous les items de cette source de données via
     * {@link #executeQuery(DataQuery)} dans un {@link Stream}.
     * <p>
     * Il s'agit généralement du même comportement que
     * {@link DataRepository#stream(DataFilter, SortOrder)} avec les arguments
     * RSQL d'une requête (en particulier le tri {@code sort}, présent sur la
     * requête ici et optionnel sur la méthode de {@link DataRepository}).
     * 
     * @see #executeQuery(DataQuery)
     * 
     * @param baseQuery La requête utilisée comme base de départ. Son attribut
     *                  {@code skip} sert de point de départ et son attribut
     *                  {@code take} de taille de chaque chargement
     * 
     * @return Les données (en {@link DataQuery.Result Result} chacune substitué
     *         par son {@link DataQuery.Result#getData() type de donnée})
     */
    public default Stream<T> stream(@NonNull DataQuery<T> baseQuery) {
        long skipCount = baseQuery.getSkipCount();
        // Skip is the starting offset and take is the step added per page. Take must be positive,
        // otherwise the offset never advances and the stream never ends.
        long takeCount = baseQuery.getTakeCount();

        try {
            // premier chargement et récupération du nombre de ligne au même
            // moment si le résultat le fournit
            DataQuery.Result<T> result = executeQuery(baseQuery);
            // The first result supplies the total when it carries one. Otherwise a separate count
            // query built from the base query is run, and its count is unboxed, so it must be
            // non-null.
            long totalCount = result.getCount() != null ? result.getCount() : executeQuery(DataQuery.<T>builder(baseQuery).count().build()).getCount();

            // stream query engine en fonction de cette requête
            Box<Long> boxedCount = new Box<>(skipCount);

            // The first page is already fetched. Each step adds take to the offset until it
            // reaches the total. Example: skip 10, take 50, total 120 gives pages at 10, 60 and
            // 110.
            return Streams.iterate(result, r -> {
                // Vérification de la progression
                return boxedCount.getValue() < totalCount;
            }, r -> {
                // Incrémentation du nombre d'item déjà chargé et lancement d'un
                // sous-stream (du stream parent)
                boxedCount.setValue(boxedCount.getValue() + takeCount);

                // Later pages are built from the base query with only skip changed. Checked
                // failures here surface during consumption as unchecked Rethrowable.
                try {
                    return executeQuery(DataQuery.<T>builder(baseQuery).skip(boxedCount.getValue()).build());
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new Rethrowable(ex);
                }
            }).flatMap(r -> {
                // Each result's data list is flattened, so the stream yields items, not results.
                return r.getData().stream();
            });
        } catch (RuntimeException ex) {
            // Runtime exceptions from the first query or the count query pass through unchanged.
            // Checked ones are wrapped because this method declares no checked exception.
            throw ex;
        } catch (Exception ex) {
            throw new Rethrowable(ex);
        }
    }

}
