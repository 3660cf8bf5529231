package fr.valnoren.boot.data;

import fr.valnoren.boot.identity.UniquelyIdentifiable;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.util.Sets;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Une instance de cette interface est un objet métier.
 * <p>
 * Un objet métier est une donnée métier et technique généralement stockée en
 * base de données. Il n'est ni plus ni moins qu'une entité relationnelle
 * stockée par une couche de persistance.
 * <p>
 * Les données métières sont souvent accessibles via un service métier (couche
 * serveur), certaines données sont mutables par le client, cette interface y
 * ajoute donc la méthode {@link #update(Map, Set)}.
 * <p>
 * Enfin les données doivent être échangées par un réseau puis peut être
 * persistées, elles sont donc sérialisables.
 * 
 * @see DataService
 */
public interface DataObject<I extends Serializable>
        extends
            UniquelyIdentifiable<I>,
            Serializable {

    /**
     * Cette méthode met à jour les propriétés mutables de cette entité.
     * 
     * @param fieldPathValueMap Les données à mettre à jour, la propriété
     *            "uid" en est exclue.
     * 
     * @see fr.valnoren.boot.reflection.Reflection#setBeanFieldPathValues(Object, Map)
     */
    public default void update(Map<String, Object> fieldPathValueMap) {
        // "uid" is excluded by default so a bulk update cannot change the entity's identity. Call
        // the two-argument form to choose the excluded paths yourself.
        update(fieldPathValueMap, Sets.of("uid"));
    }

    /**
     * Cette méthode met à jour les propriétés mutables de cette entité.
     * 
     * @param fieldPathValueMap Les données à mettre à jour
     * @param excludedFieldPaths Le(s) propriétés (par leur chemin exclusif) à
     *            ignorer
     *            
     * @see fr.valnoren.boot.reflection.Reflection#setBeanFieldPathValues(Object, Map)
     */
    public default void update(Map<String, Object> fieldPathValueMap, Set<String> excludedFieldPaths) {
        // Excluded paths are filtered out before the remaining path-to-value entries are written
        // onto this object by reflection. Keys are field paths, not only top-level field names.
        Reflection.setBeanFieldPathValues(this, Maps.exclude(fieldPathValueMap, excludedFieldPaths));
    }

}
