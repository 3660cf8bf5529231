package fr.valnoren.boot.data;

import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.util.Streamable;
import fr.valnoren.boot.util.Streams;

import java.util.List;
import java.util.Optional;

/**
 * Une instance de cette interface fournit des items de données identifiés.
 *
 * @param <T>
 *            Le type des données
 */
public interface DataProvider<T>
        extends
            Streamable<T> {

    /**
     * @param id L'identifiant d'un item
     * @return L'item de cet identifiant, s'il existe
     */
    public Optional<T> findItem(String id);

    /**
     * @param item Un item
     * @return L'identifiant de l'item: son uid, son id, le nom d'une
     *         énumération ou son nom, dans cet ordre de préférence
     */
    public default String getItemId(T item) {
        // An item with none of these ids has a null id.
        return Optional.ofNullable(Reflection.getBestAvailableId(item)).map(Pair::getSecondValue).orElse(null);
    }

    /**
     * @return Tous les items de cette source, chargés via {@link #stream()}
     */
    public default List<T> findItems() {
        return Streams.toList(stream());
    }

}
