package fr.valnoren.boot.data;

import fr.valnoren.boot.util.Resettable;
import fr.valnoren.boot.util.Streamable;

import java.util.function.Supplier;

/**
 * Une instance de cette interface implémente un cache de donnée.
 *
 * @param <T> Le type des données
 */
public interface DataCache<T>
        extends
            Resettable,
            Streamable<T> {

    /**
     * Cette méthode récupère l'item correspondant à une clé. Si cette clé n'est
     * associée à aucune valeur l'accesseur d'item est appelé sans passer aucun
     * argument.
     * 
     * @param key L'identifiant unique de l'item à récupérer
     * @param accessor Une fonction sans argument qui récupère un item de sa
     *            {@link DataProvider source de données}
     * @return L'item de donnée associé à une clé
     */
    public T computeItemIfAbsent(String key,
                                 Supplier<T> accessor);

    /**
     * Cette méthode supprime la valeur associée à une clé.
     * <p>
     * Cette action peut décider de supprimer la clé du cache, auquel cas la
     * fonction de récupération ({@link #computeItemIfAbsent(String, Supplier)})
     * ira chercher l'item sans en passer par sa précédente mémoristation.
     * <p>
     * Cette méthode se comportera différemment en fonction de la stratégie de
     * cache, et en l'occurrence elle peu ne pas l'avoir supprimer effectivement
     * l'élément du cache.
     * 
     * @param key L'identifiant unique de l'item à supprimer du cache
     */
    public void resetItem(String key);

}
